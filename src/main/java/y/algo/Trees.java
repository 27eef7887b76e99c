package y.algo;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;

/**
 * Algorithms on trees and on the trees that hang off a graph.
 */
public class Trees {

	private Trees() {
	}

	/**
	 * Returns whether the graph is a directed rooted tree: a tree whose edges all
	 * point away from the one node without in-edges.
	 */
	public static boolean isTree(Graph graph) {
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			if (nc.node().inDegree() > 1) {
				return false;
			}
		}
		return GraphChecker.isTree(graph);
	}

	/**
	 * Returns the directed trees that hang off the graph, self-loops aside. A node belongs
	 * to such a tree if it has one in-edge and all its out-edges lead into tree nodes.
	 * Each list starts with the root the tree hangs from (a node that belongs to no tree,
	 * or the root of a graph that is one tree), followed by the tree's nodes.
	 */
	public static NodeList[] getTreeNodes(Graph graph) {
		int[] open = new int[graph.N()];
		boolean[] inTree = new boolean[graph.N()];
		NodeList leaves = new NodeList();
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			Node v = nc.node();
			for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
				if (!ec.edge().isSelfLoop()) {
					open[v.index()]++;
				}
			}
			if (open[v.index()] == 0 && parentEdge(v) != null) {
				leaves.add(v);
			}
		}
		// strip the trees leaf by leaf
		while (!leaves.isEmpty()) {
			Node v = leaves.popNode();
			inTree[v.index()] = true;
			Node p = parentEdge(v).source();
			if (--open[p.index()] == 0 && parentEdge(p) != null) {
				leaves.add(p);
			}
		}
		NodeList trees = new NodeList();
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			Node r = nc.node();
			if (!inTree[r.index()]) {
				NodeList tree = new NodeList();
				tree.add(r);
				for (NodeCursor tc = tree.nodes(); tc.ok(); tc.next()) {
					for (EdgeCursor ec = tc.node().outEdges(); ec.ok(); ec.next()) {
						if (inTree[ec.edge().target().index()] && !ec.edge().isSelfLoop()) {
							tree.add(ec.edge().target());
						}
					}
				}
				if (tree.size() > 1) {
					trees.add(tree);
				}
			}
		}
		return (NodeList[]) trees.toArray(new NodeList[trees.size()]);
	}

	/** Returns the edges of each tree of {@link #getTreeNodes(Graph)}, in the same order. */
	public static EdgeList[] getTreeEdges(Graph graph, NodeList[] treeNodes) {
		EdgeList[] edges = new EdgeList[treeNodes.length];
		for (int i = 0; i < treeNodes.length; i++) {
			edges[i] = new EdgeList();
			NodeCursor nc = treeNodes[i].nodes();
			for (nc.next(); nc.ok(); nc.next()) {
				edges[i].add(parentEdge(nc.node()));
			}
		}
		return edges;
	}

	/** Returns the only in-edge of the node that is no self-loop, or <code>null</code>. */
	private static Edge parentEdge(Node v) {
		Edge parent = null;
		for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
			if (!e.isSelfLoop()) {
				if (parent != null) {
					return null;
				}
				parent = e;
			}
		}
		return parent;
	}
}
