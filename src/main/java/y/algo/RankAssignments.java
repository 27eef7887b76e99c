package y.algo;

import java.util.Arrays;

import y.base.DataProvider;
import y.base.Edge;
import y.base.Graph;
import y.base.Node;
import y.base.NodeMap;

/**
 * Integer ranks for the nodes of a directed acyclic graph.
 */
public class RankAssignments {

	private RankAssignments() {
	}

	/**
	 * Gives every node a rank such that every edge <code>e</code> leads to a rank at least
	 * <code>minLength.getInt(e)</code> higher, and the sum over the edges of
	 * <code>weight.getInt(e)</code> times the rank difference is as small as possible.
	 * It runs the network simplex method: a spanning tree of tight edges is improved by
	 * exchanging a tree edge of negative cut value for the non-tree edge of least slack across
	 * its cut. The ranks are written to <code>rank</code>, the least of each connected component
	 * being 0; the graph must be acyclic.
	 */
	public static void simplex(Graph graph, NodeMap rank, DataProvider weight, DataProvider minLength) {
		Node[] nodes = graph.getNodeArray();
		Edge[] edges = graph.getEdgeArray();
		int n = nodes.length;
		int m = edges.length;
		int[] src = new int[m];
		int[] tgt = new int[m];
		int[] len = new int[m];
		// balance of a node: weight of its out-edges minus that of its in-edges
		long[] bal = new long[n];
		// incident edges of node v: adj[first[v]] .. adj[first[v + 1] - 1]
		int[] first = new int[n + 1];
		for (int e = 0; e < m; e++) {
			src[e] = edges[e].source().index();
			tgt[e] = edges[e].target().index();
			len[e] = minLength.getInt(edges[e]);
			int w = weight.getInt(edges[e]);
			bal[src[e]] += w;
			bal[tgt[e]] -= w;
			first[src[e] + 1]++;
			first[tgt[e] + 1]++;
		}
		for (int v = 0; v < n; v++) {
			first[v + 1] += first[v];
		}
		int[] adj = new int[2 * m];
		int[] fill = new int[n];
		for (int e = 0; e < m; e++) {
			adj[first[src[e]] + fill[src[e]]++] = e;
			adj[first[tgt[e]] + fill[tgt[e]]++] = e;
		}

		// feasible ranks: longest paths in topological order
		int[] r = new int[n];
		int[] queue = new int[n];
		int[] indeg = new int[n];
		int tail = 0;
		for (int e = 0; e < m; e++) {
			indeg[tgt[e]]++;
		}
		for (int v = 0; v < n; v++) {
			if (indeg[v] == 0) {
				queue[tail++] = v;
			}
		}
		for (int head = 0; head < tail; head++) {
			int v = queue[head];
			for (int i = first[v]; i < first[v + 1]; i++) {
				int e = adj[i];
				if (src[e] == v) {
					r[tgt[e]] = Math.max(r[tgt[e]], r[v] + len[e]);
					if (--indeg[tgt[e]] == 0) {
						queue[tail++] = tgt[e];
					}
				}
			}
		}

		// connected components, each of which gets a spanning tree of tight edges
		int[] comp = new int[n];
		int[] roots = new int[n];
		int compCount = 0;
		Arrays.fill(comp, -1);
		boolean[] treeEdge = new boolean[m];
		boolean[] inTree = new boolean[n];
		for (int root = 0; root < n; root++) {
			if (comp[root] >= 0) {
				continue;
			}
			roots[compCount] = root;
			comp[root] = compCount;
			tail = 0;
			queue[tail++] = root;
			for (int head = 0; head < tail; head++) {
				int v = queue[head];
				for (int i = first[v]; i < first[v + 1]; i++) {
					int u = src[adj[i]] == v ? tgt[adj[i]] : src[adj[i]];
					if (comp[u] < 0) {
						comp[u] = compCount;
						queue[tail++] = u;
					}
				}
			}
			compCount++;
			int size = tail;
			int treeSize = 1;
			int scan = 0;
			queue[0] = root;
			inTree[root] = true;
			while (true) {
				for (; scan < treeSize; scan++) {
					int v = queue[scan];
					for (int i = first[v]; i < first[v + 1]; i++) {
						int e = adj[i];
						int u = src[e] == v ? tgt[e] : src[e];
						if (!inTree[u] && r[tgt[e]] - r[src[e]] == len[e]) {
							inTree[u] = true;
							treeEdge[e] = true;
							queue[treeSize++] = u;
						}
					}
				}
				if (treeSize == size) {
					break;
				}
				// move the tree so that the incident edge of least slack becomes tight
				int best = -1;
				int bestSlack = Integer.MAX_VALUE;
				for (int k = 0; k < treeSize; k++) {
					int v = queue[k];
					for (int i = first[v]; i < first[v + 1]; i++) {
						int e = adj[i];
						int slack = r[tgt[e]] - r[src[e]] - len[e];
						if (!inTree[src[e] == v ? tgt[e] : src[e]] && slack < bestSlack) {
							best = e;
							bestSlack = slack;
						}
					}
				}
				int delta = inTree[tgt[best]] ? -bestSlack : bestSlack;
				for (int k = 0; k < treeSize; k++) {
					r[queue[k]] += delta;
				}
				int u = inTree[tgt[best]] ? src[best] : tgt[best];
				inTree[u] = true;
				treeEdge[best] = true;
				queue[treeSize++] = u;
			}
		}

		// pivot until no tree edge has a negative cut value
		int[] parentEdge = new int[n];
		int[] low = new int[n];
		int[] lim = new int[n];
		long[] sub = new long[n];
		int[] iter = new int[n];
		int search = 0;
		for (int pivots = 10 * n + 100; pivots > 0; pivots--) {
			// postorder numbers and subtree balances of the tree; the cut value of a tree edge is
			// the balance of the subtree below it, negated if the edge points into that subtree
			int counter = 0;
			for (int c = 0; c < compCount; c++) {
				int top = 0;
				int root = roots[c];
				parentEdge[root] = -1;
				low[root] = counter;
				sub[root] = bal[root];
				iter[root] = first[root];
				queue[top++] = root;
				while (top > 0) {
					int x = queue[top - 1];
					if (iter[x] < first[x + 1]) {
						int e = adj[iter[x]++];
						if (treeEdge[e] && e != parentEdge[x]) {
							int y = src[e] == x ? tgt[e] : src[e];
							parentEdge[y] = e;
							low[y] = counter;
							sub[y] = bal[y];
							iter[y] = first[y];
							queue[top++] = y;
						}
					} else {
						top--;
						lim[x] = counter++;
						int e = parentEdge[x];
						if (e >= 0) {
							sub[src[e] == x ? tgt[e] : src[e]] += sub[x];
						}
					}
				}
			}
			int leave = -1;
			int child = -1;
			for (int k = 0; k < m && leave < 0; k++) {
				int e = (search + k) % m;
				if (treeEdge[e]) {
					int c = parentEdge[src[e]] == e ? src[e] : tgt[e];
					if ((src[e] == c ? sub[c] : -sub[c]) < 0) {
						leave = e;
						child = c;
					}
				}
			}
			if (leave < 0) {
				break;
			}
			search = leave + 1;
			// the entering edge goes from the head side of the cut to the tail side
			boolean tailBelow = src[leave] == child;
			int enter = -1;
			int minSlack = Integer.MAX_VALUE;
			for (int e = 0; e < m; e++) {
				if (!treeEdge[e]) {
					boolean srcBelow = low[child] <= lim[src[e]] && lim[src[e]] <= lim[child];
					boolean tgtBelow = low[child] <= lim[tgt[e]] && lim[tgt[e]] <= lim[child];
					int slack = r[tgt[e]] - r[src[e]] - len[e];
					if (srcBelow != tgtBelow && tgtBelow == tailBelow && slack < minSlack) {
						enter = e;
						minSlack = slack;
					}
				}
			}
			if (enter < 0) {
				break;
			}
			for (int v = 0; v < n; v++) {
				if (low[child] <= lim[v] && lim[v] <= lim[child]) {
					r[v] += tailBelow ? -minSlack : minSlack;
				}
			}
			treeEdge[leave] = false;
			treeEdge[enter] = true;
		}
		// the least rank of each connected component is 0
		int[] min = new int[compCount];
		Arrays.fill(min, Integer.MAX_VALUE);
		for (int v = 0; v < n; v++) {
			min[comp[v]] = Math.min(min[comp[v]], r[v]);
		}
		for (int v = 0; v < n; v++) {
			rank.setInt(nodes[v], r[v] - min[comp[v]]);
		}
	}
}
