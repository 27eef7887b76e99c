package y.base;

import java.util.Arrays;
import java.util.Comparator;

/**
 * A node of a graph, with ordered lists of its out-edges and in-edges.
 */
public class Node extends Record {

	Graph graph;

	/** head, tail and length of the out-list (Edge.OUT) and the in-list (Edge.IN) */
	final Edge[] firstAt = new Edge[2];
	final Edge[] lastAt = new Edge[2];
	final int[] degree = new int[2];

	Node(Graph graph) {
		this.graph = graph;
	}

	/** Returns the graph this node belongs to, or <code>null</code> while it is hidden or removed. */
	public Graph getGraph() {
		return graph;
	}

	/** Returns the position of this node among the nodes of its graph, from 0 to N()-1. */
	public int index() {
		if (graph != null) {
			graph.validateNodeIndices();
		}
		return index;
	}

	public int inDegree() {
		return degree[Edge.IN];
	}

	public int outDegree() {
		return degree[Edge.OUT];
	}

	public Edge firstOutEdge() {
		return firstAt[Edge.OUT];
	}

	public Edge lastOutEdge() {
		return lastAt[Edge.OUT];
	}

	public Edge firstInEdge() {
		return firstAt[Edge.IN];
	}

	public Edge lastInEdge() {
		return lastAt[Edge.IN];
	}

	/** Returns a cursor over the out-edges, then the in-edges of this node. */
	public EdgeCursor edges() {
		return new AdjacencyCursor(true, false);
	}

	public EdgeCursor outEdges() {
		return new AdjacencyCursor(false, false);
	}

	/** Returns a cursor over the opposite ends of the edges of this node. */
	public NodeCursor neighbors() {
		return new AdjacencyCursor(true, true);
	}

	/** Returns an edge between this node and <code>other</code>, in either direction, or <code>null</code>. */
	public Edge getEdge(Node other) {
		Edge e = getEdgeTo(other);
		return e != null ? e : getEdgeFrom(other);
	}

	/** Returns an edge from this node to <code>w</code>, or <code>null</code>. */
	public Edge getEdgeTo(Node w) {
		for (Edge e = firstOutEdge(); e != null; e = e.nextOutEdge()) {
			if (e.target == w) {
				return e;
			}
		}
		return null;
	}

	/** Returns an edge from <code>w</code> to this node, or <code>null</code>. */
	public Edge getEdgeFrom(Node w) {
		for (Edge e = firstInEdge(); e != null; e = e.nextInEdge()) {
			if (e.source == w) {
				return e;
			}
		}
		return null;
	}

	public void sortInEdges(Comparator c) {
		sort(Edge.IN, c);
	}

	public void sortOutEdges(Comparator c) {
		sort(Edge.OUT, c);
	}

	private void sort(int side, Comparator c) {
		Edge[] edges = new Edge[degree[side]];
		int i = 0;
		for (Edge e = firstAt[side]; e != null; e = e.nextAt[side]) {
			edges[i++] = e;
		}
		Arrays.sort(edges, c);
		firstAt[side] = lastAt[side] = null;
		degree[side] = 0;
		for (i = 0; i < edges.length; i++) {
			insert(edges[i], side, null, 0);
		}
	}

	/**
	 * Links <code>e</code> into the given side's list: before <code>ref</code> if <code>d</code> is 1,
	 * after it otherwise, and at the tail if <code>ref</code> is <code>null</code>.
	 */
	void insert(Edge e, int side, Edge ref, int d) {
		Edge prev;
		Edge next;
		if (ref == null) {
			prev = lastAt[side];
			next = null;
		} else if (d == 1) {
			prev = ref.prevAt[side];
			next = ref;
		} else {
			prev = ref;
			next = ref.nextAt[side];
		}
		e.prevAt[side] = prev;
		e.nextAt[side] = next;
		if (prev != null) {
			prev.nextAt[side] = e;
		} else {
			firstAt[side] = e;
		}
		if (next != null) {
			next.prevAt[side] = e;
		} else {
			lastAt[side] = e;
		}
		degree[side]++;
	}

	/** Unlinks <code>e</code> from the given side's list; <code>e</code> keeps its own links. */
	void remove(Edge e, int side) {
		Edge prev = e.prevAt[side];
		Edge next = e.nextAt[side];
		if (prev != null) {
			prev.nextAt[side] = next;
		} else {
			firstAt[side] = next;
		}
		if (next != null) {
			next.prevAt[side] = prev;
		} else {
			lastAt[side] = prev;
		}
		degree[side]--;
	}

	public String toString() {
		return "#" + index();
	}

	/**
	 * A cursor over the adjacency lists; it steps on from an edge that was removed.
	 */
	class AdjacencyCursor implements EdgeCursor, NodeCursor {
		private final boolean in;
		private final boolean neighbors;
		private int side;
		private Edge edge;

		AdjacencyCursor(boolean in, boolean neighbors) {
			this.in = in;
			this.neighbors = neighbors;
			side = Edge.OUT;
			edge = firstAt[side];
			if (edge == null && in) {
				side = Edge.IN;
				edge = firstAt[side];
			}
		}

		public boolean ok() {
			return edge != null;
		}

		public void next() {
			edge = edge.nextAt[side];
			if (edge == null && side == Edge.OUT && in) {
				side = Edge.IN;
				edge = firstAt[side];
			}
		}

		public void prev() {
			edge = edge.prevAt[side];
			if (edge == null && side == Edge.IN) {
				side = Edge.OUT;
				edge = lastAt[side];
			}
		}

		public Object current() {
			return neighbors ? (Object) node() : edge;
		}

		public Edge edge() {
			return edge;
		}

		public Node node() {
			return edge.opposite(Node.this);
		}
	}
}
