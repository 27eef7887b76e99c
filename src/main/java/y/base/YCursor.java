package y.base;

/**
 * A position in a sequence that can step forward and backward.
 */
public interface YCursor {

	/** Returns whether the cursor points at an element. */
	boolean ok();

	/** Moves to the next element. */
	void next();

	/** Moves to the previous element. */
	void prev();

	/** Returns the element at the cursor's position. */
	Object current();
}
