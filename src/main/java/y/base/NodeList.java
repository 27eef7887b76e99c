package y.base;

/**
 * A list of nodes.
 */
public class NodeList extends YList {

	public NodeList() {
	}

	/** Returns a cursor over the nodes of this list. */
	public NodeCursor nodes() {
		return (NodeCursor) cursor();
	}

	public Node firstNode() {
		return (Node) first();
	}

	/** Removes and returns the first node. */
	public Node popNode() {
		return (Node) pop();
	}
}
