package y.base;

/**
 * A cursor over edges.
 */
public interface EdgeCursor extends YCursor {

	/** Returns the edge at the cursor's position. */
	Edge edge();
}
