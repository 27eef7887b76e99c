package y.algo;

import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;

/**
 * Depth first search. Subclasses override the hooks to act on the nodes as the search reaches
 * and leaves them. The search follows the edges of a node in the order of its edge lists.
 */
public class Dfs {

	private boolean directed = true;
	private boolean lookFurther;

	/** Whether the search follows edges only from source to target (the default) or both ways. */
	public void setDirectedMode(boolean directed) {
		this.directed = directed;
	}

	/** Whether the search goes on from unvisited nodes after the start node's part is done. */
	public void setLookFurtherMode(boolean lookFurther) {
		this.lookFurther = lookFurther;
	}

	/**
	 * Called when the search first reaches a node; <code>dfsNumber</code> counts the nodes reached
	 * before it.
	 */
	protected void preVisit(Node v, int dfsNumber) {
	}

	/**
	 * Called when the search leaves a node for good; <code>completionNumber</code> counts the nodes
	 * left before it.
	 */
	protected void postVisit(Node v, int completionNumber) {
	}

	/** Runs the search from the given node, or from the first node if it is <code>null</code>. */
	public void start(Graph graph, Node start) {
		int n = graph.N();
		boolean[] visited = new boolean[n];
		EdgeCursor[] cursors = new EdgeCursor[n];
		Node[] stack = new Node[n];
		int dfsNumber = 0;
		int completionNumber = 0;
		NodeCursor nc = graph.nodes();
		Node root = start != null ? start : graph.firstNode();
		while (root != null) {
			if (!visited[root.index()]) {
				int top = 0;
				visited[root.index()] = true;
				preVisit(root, dfsNumber++);
				cursors[root.index()] = directed ? root.outEdges() : root.edges();
				stack[top++] = root;
				while (top > 0) {
					Node v = stack[top - 1];
					EdgeCursor ec = cursors[v.index()];
					if (ec.ok()) {
						Node w = ec.edge().opposite(v);
						ec.next();
						if (!visited[w.index()]) {
							visited[w.index()] = true;
							preVisit(w, dfsNumber++);
							cursors[w.index()] = directed ? w.outEdges() : w.edges();
							stack[top++] = w;
						}
					} else {
						top--;
						postVisit(v, completionNumber++);
					}
				}
			}
			root = null;
			if (lookFurther) {
				for (; nc.ok() && visited[nc.node().index()]; nc.next()) {
				}
				root = nc.ok() ? nc.node() : null;
			}
		}
	}
}
