package y.algo;

import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeList;

/**
 * Tests of the structure of a graph.
 */
public class GraphChecker {

	private GraphChecker() {
	}

	/** Returns whether no edge of the graph starts and ends at the same node. */
	public static boolean isSelfLoopFree(Graph graph) {
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			if (ec.edge().isSelfLoop()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns whether the graph is a tree when the direction of its edges is ignored:
	 * it is connected and has one edge less than nodes.
	 */
	public static boolean isTree(Graph graph) {
		if (graph.E() != graph.N() - 1) {
			return false;
		}
		boolean[] reached = new boolean[graph.N()];
		NodeList queue = new NodeList();
		queue.add(graph.firstNode());
		reached[graph.firstNode().index()] = true;
		int count = 1;
		while (!queue.isEmpty()) {
			Node v = queue.popNode();
			for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
				Node w = ec.edge().opposite(v);
				if (!reached[w.index()]) {
					reached[w.index()] = true;
					count++;
					queue.add(w);
				}
			}
		}
		return count == graph.N();
	}
}
