package y.algo;

import java.util.Arrays;
import java.util.Comparator;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeList;
import y.base.Graph;

/**
 * Spanning trees of graphs.
 */
public class SpanningTrees {

	/**
	 * Returns the edges of a minimum spanning forest (Kruskal), the edges weighted by
	 * <code>cost.getDouble(edge)</code>; edge directions are ignored.
	 */
	public static EdgeList minimum(Graph graph, final DataProvider cost) {
		Edge[] edges = graph.getEdgeArray();
		Arrays.sort(edges, new Comparator() {
			public int compare(Object o1, Object o2) {
				return Double.compare(cost.getDouble(o1), cost.getDouble(o2));
			}
		});
		// union-find over node indices
		int[] parent = new int[graph.N()];
		for (int i = 0; i < parent.length; i++) {
			parent[i] = i;
		}
		EdgeList tree = new EdgeList();
		for (int i = 0; i < edges.length; i++) {
			int a = root(parent, edges[i].source().index());
			int b = root(parent, edges[i].target().index());
			if (a != b) {
				parent[a] = b;
				tree.add(edges[i]);
			}
		}
		return tree;
	}

	private static int root(int[] parent, int i) {
		while (parent[i] != i) {
			parent[i] = parent[parent[i]];
			i = parent[i];
		}
		return i;
	}
}
