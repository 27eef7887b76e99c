package y.base;

/**
 * A cursor over nodes.
 */
public interface NodeCursor extends YCursor {

	/** Returns the node at the cursor's position. */
	Node node();
}
