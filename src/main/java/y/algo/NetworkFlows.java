package y.algo;

import java.util.Arrays;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;

/**
 * Network flow algorithms.
 */
public class NetworkFlows {

	/**
	 * Computes a maximum flow from <code>source</code> to <code>sink</code> along shortest augmenting
	 * paths (Edmonds-Karp).
	 * @param capacities the integral capacity of each edge (<code>getInt</code>).
	 * @param flow receives the flow on each edge (<code>setInt</code>).
	 * @return the value of the flow.
	 */
	public static int calcMaxFlow(Graph graph, Node source, Node sink, DataProvider capacities, EdgeMap flow) {
		int[] f = new int[graph.E()];
		int value = 0;
		Edge[] pred = new Edge[graph.N()];
		Node[] queue = new Node[graph.N()];
		while (true) {
			// breadth first search in the residual network
			Arrays.fill(pred, null);
			int head = 0, tail = 0;
			queue[tail++] = source;
			while (head < tail && pred[sink.index()] == null) {
				Node v = queue[head++];
				for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
					Edge e = ec.edge();
					Node w = e.opposite(v);
					boolean residual = e.source() == v ? f[e.index()] < capacities.getInt(e) : f[e.index()] > 0;
					if (residual && w != source && pred[w.index()] == null) {
						pred[w.index()] = e;
						queue[tail++] = w;
					}
				}
			}
			if (pred[sink.index()] == null) {
				break;
			}
			// bottleneck, then augment
			int delta = Integer.MAX_VALUE;
			for (Node v = sink; v != source;) {
				Edge e = pred[v.index()];
				delta = Math.min(delta, e.target() == v ? capacities.getInt(e) - f[e.index()] : f[e.index()]);
				v = e.opposite(v);
			}
			for (Node v = sink; v != source;) {
				Edge e = pred[v.index()];
				f[e.index()] += e.target() == v ? delta : -delta;
				v = e.opposite(v);
			}
			value += delta;
		}
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			flow.setInt(ec.edge(), f[ec.edge().index()]);
		}
		return value;
	}
}
