package y.base;

/**
 * A list of edges.
 */
public class EdgeList extends YList {

	public EdgeList() {
	}

	/** Creates a list holding the given edge. */
	public EdgeList(Edge e) {
		add(e);
	}

	/** Creates a list holding the edges the cursor yields. */
	public EdgeList(EdgeCursor ec) {
		addAll(ec);
	}

	/** Returns a cursor over the edges of this list. */
	public EdgeCursor edges() {
		return (EdgeCursor) cursor();
	}

	public Edge lastEdge() {
		return (Edge) last();
	}

	/** Removes and returns the first edge. */
	public Edge popEdge() {
		return (Edge) pop();
	}

	public Edge[] toEdgeArray() {
		return (Edge[]) toArray(new Edge[size()]);
	}
}
