/*
 * Tests MinCostFlowSolver on small hand-checked networks: total cost and per-edge flow with lower
 * bounds and supplies, a source-sink run, an infeasible supply, and a path whose costs are all
 * zero. Every test uses one graph and edge and node maps created with it; the edge helper fills
 * the lower, upper and cost maps.
 */
package y.layout.orthogonal.mincost;

import static org.junit.Assert.*;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeMap;

public class MinCostFlowSolverTest {

	private Graph g = new Graph();
	private EdgeMap lower = g.createEdgeMap(), upper = g.createEdgeMap(), cost = g.createEdgeMap(), flow = g.createEdgeMap();
	private NodeMap supply = g.createNodeMap();

	private Edge edge(Node v, Node w, int l, int u, int c) {
		Edge e = g.createEdge(v, w);
		lower.setInt(e, l);
		upper.setInt(e, u);
		cost.setInt(e, c);
		return e;
	}

	@Test
	public void minimumCostWithLowerBounds() {
		Node s = g.createNode(), a = g.createNode(), b = g.createNode(), t = g.createNode();
		// Costs are sa 1, sb 3, ab 1, at 4, bt 1; ab and at each need at least one unit, and ab
		// can carry at most two.
		Edge sa = edge(s, a, 0, 4, 1), sb = edge(s, b, 0, 2, 3), ab = edge(a, b, 1, 2, 1);
		Edge at = edge(a, t, 1, 2, 4), bt = edge(b, t, 0, 4, 1);
		supply.setInt(s, 4);
		supply.setInt(t, -4);
		// by hand: one unit s-a-t (forced by the bound), two s-a-b-t, one s-b-t: 5 + 6 + 4
		assertEquals(15, new MinCostFlowSolver().solve(g, lower, upper, cost, supply, flow, null));
		// In edge order: sa carries 1 + 2 = 3, sb 1, ab 2, at 1, bt 2 + 1 = 3.
		int[] expected = {3, 1, 2, 1, 3};
		Edge[] edges = {sa, sb, ab, at, bt};
		for (int i = 0; i < edges.length; i++) {
			assertEquals(expected[i], flow.getInt(edges[i]));
		}
		// The solver leaves no extra nodes or edges behind.
		assertEquals(4, g.nodeCount());
		assertEquals(5, g.edgeCount());

		// maximum flow 6 saturates every edge: 4 + 6 + 2 + 8 + 4
		assertEquals(24, new MinCostFlowSolver().solveSourceSink(g, s, t, upper, cost, flow, null));
		assertEquals(4, flow.getInt(bt));

		// Seven units exceed the capacity 6 out of s, so no feasible flow exists.
		supply.setInt(s, 7);
		supply.setInt(t, -7);
		try {
			new MinCostFlowSolver().solve(g, lower, upper, cost, supply, flow, null);
			fail("infeasible");
		} catch (RuntimeException expectedFailure) {
			// Even when solving fails, the graph keeps its five edges.
			assertEquals(5, g.edgeCount());
		}
	}

	@Test
	public void zeroCosts() {
		// failed with "no feasible flow found" while the helper edges cost maxCost * n = 0
		// the first node lies off the only path a-c-d-b
		Node x = g.createNode(), a = g.createNode(), c = g.createNode(), d = g.createNode(), b = g.createNode();
		Edge ac = edge(a, c, 0, 1, 0), cd = edge(c, d, 0, 1, 0), db = edge(d, b, 0, 1, 0);
		supply.setInt(a, 1);
		supply.setInt(b, -1);
		// This overload takes no lower bounds; the single unit follows a-c-d-b at cost 0.
		assertEquals(0, new MinCostFlowSolver().solve(g, upper, cost, supply, flow, null));
		assertEquals(1, flow.getInt(ac));
		assertEquals(1, flow.getInt(cd));
		assertEquals(1, flow.getInt(db));
	}
}
