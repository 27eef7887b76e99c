package y.base;

/**
 * A directed edge. It belongs to the out-edges of its source and the in-edges of its target.
 */
public class Edge extends Record {

	static final int OUT = 0;
	static final int IN = 1;

	Graph graph;
	Node source;
	Node target;

	/** successor and predecessor in the out-list (OUT) of the source and the in-list (IN) of the target */
	final Edge[] nextAt = new Edge[2];
	final Edge[] prevAt = new Edge[2];

	Edge(Graph graph, Node source, Node target) {
		this.graph = graph;
		this.source = source;
		this.target = target;
	}

	public Node source() {
		return source;
	}

	public Node target() {
		return target;
	}

	/** Returns the end of this edge that is not <code>v</code>. */
	public Node opposite(Node v) {
		return v == source ? target : source;
	}

	public boolean isSelfLoop() {
		return source == target;
	}

	public Edge nextOutEdge() {
		return nextAt[OUT];
	}

	public Edge prevOutEdge() {
		return prevAt[OUT];
	}

	public Edge nextInEdge() {
		return nextAt[IN];
	}

	public Edge prevInEdge() {
		return prevAt[IN];
	}

	/** Returns the graph this edge belongs to, or <code>null</code> while it is hidden or removed. */
	public Graph getGraph() {
		return graph;
	}

	/** Returns the position of this edge among the edges of its graph, from 0 to E()-1. */
	public int index() {
		if (graph != null) {
			graph.validateEdgeIndices();
		}
		return index;
	}

	public String toString() {
		return "[" + source + "->" + target + "]";
	}
}
