/*
 * Checks that EdgeGroupBuilder replaces edges that share group info at one node by edges through a
 * single dummy node, flags edges in assignPortFlags, and that undoGroups restores the original
 * edges. Each test builds one small graph and fills the source and target info maps with
 * EdgeGroupInfo objects. It then calls buildGroups, in the first test assignPortFlags, and finally
 * undoGroups, checking node counts, edge membership and bends after each step.
 */
package y.layout.orthogonal.grouping;

import static org.junit.Assert.*;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.geom.YPoint;
import y.layout.DefaultLayoutGraph;
import y.layout.orthogonal.grouping.direction.EdgeDirections;

public class EdgeGroupBuilderTest {

	private DefaultLayoutGraph g = new DefaultLayoutGraph();
	/**
	 * These maps are created from g in field initializers, which run in declaration order, so g
	 * must be declared first.
	 */
	private EdgeMap sourceInfo = g.createEdgeMap(), targetInfo = g.createEdgeMap();
	private NodeMap dummies = g.createNodeMap(), levels = g.createNodeMap();

	private Node node(double x, double y) {
		Node v = g.createNode();
		g.setCenter(v, x, y);
		return v;
	}

	/**
	 * Scans every node and returns the only one flagged in dummies, or null if none is flagged; a
	 * second flagged node fails the test.
	 */
	private Node onlyDummy() {
		Node dummy = null;
		for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
			if (dummies.getBool(nc.node())) {
				assertNull(dummy);
				dummy = nc.node();
			}
		}
		return dummy;
	}

	@Test
	public void buildAssignUndo() {
		// n lies below a, b and c, and d and e lie above a and b; the three edges into n get the
		// same target info, and d-a and e-b carry source info.
		Node n = node(100, 300), a = node(0, 100), b = node(100, 100), c = node(200, 100);
		Node d = node(0, 0), e = node(100, 0);
		EdgeGroupInfo group = new EdgeGroupInfo(true, true, false, false);
		EdgeGroupInfo fixed = new EdgeGroupInfo(false, true, false, true);
		Edge[] grouped = {g.createEdge(a, n), g.createEdge(b, n), g.createEdge(c, n)};
		for (int i = 0; i < grouped.length; i++) {
			targetInfo.set(grouped[i], group);
		}
		sourceInfo.set(g.createEdge(d, a), fixed);
		sourceInfo.set(g.createEdge(e, b), fixed);

		EdgeGroupBuilder builder = new EdgeGroupBuilder();
		builder.buildGroups(g, dummies, sourceInfo, targetInfo, levels);
		Node dummy = onlyDummy();
		// The dummy takes the three in-edges from a, b and c and has one edge to n, while the
		// grouped edges are out of the graph.
		assertEquals(3, dummy.inDegree());
		assertNotNull(dummy.getEdgeTo(n));
		assertNull(grouped[0].getGraph());

		EdgeMap dir = g.createEdgeMap(), rigid = g.createEdgeMap(), fixedEdges = g.createEdgeMap();
		builder.assignPortFlags(g, new EdgeDirections(dir), rigid, dummies, fixedEdges);
		// the tree path between the two fixed edges runs a-dummy-b
		assertEquals(1, dir.getInt(a.getEdgeTo(dummy)));
		assertEquals(1, dir.getInt(b.getEdgeTo(dummy)));
		assertEquals(0, dir.getInt(c.getEdgeTo(dummy)));
		assertEquals(0, dir.getInt(dummy.getEdgeTo(n)));

		// The dummy is moved before undoing, so its center (100, 200) becomes the single bend of
		// each restored edge.
		g.setCenter(dummy, 100, 200);
		builder.undoGroups(g, dummies);
		builder.disposeMaps(g);
		// Six nodes are n, a, b, c, d and e with the dummy gone; five edges are the three grouped
		// ones plus d-a and e-b.
		assertEquals(6, g.nodeCount());
		assertEquals(5, g.edgeCount());
		for (int i = 0; i < grouped.length; i++) {
			assertSame(g, grouped[i].getGraph());
			assertEquals(1, g.getLayout(grouped[i]).pointCount());
			assertEquals(new YPoint(100, 200), g.getLayout(grouped[i]).getPoint(0));
		}
	}

	/**
	 * Creates an edge, stores the group in the given source or target map and gives the edge one
	 * bend at (x, y).
	 */
	private Edge edge(Node v, Node w, EdgeMap info, EdgeGroupInfo group, double x, double y) {
		Edge edge = g.createEdge(v, w);
		info.set(edge, group);
		g.getLayout(edge).addPoint(x, y);
		return edge;
	}

	@Test
	public void keepPaths() {
		EdgeGroupInfo down = new EdgeGroupInfo(true, true, false, false);
		// at n, two out-edges share the first bend (200,100), a third one leaves by (150,50)
		Node n = node(200, 0);
		Edge nx = edge(n, node(100, 200), sourceInfo, down, 200, 100);
		Edge ny = edge(n, node(200, 200), sourceInfo, down, 200, 100);
		Edge nz = edge(n, node(300, 200), sourceInfo, down, 150, 50);
		// at m the lone bend (250,50) is met before the shared bend (300,50)
		EdgeGroupInfo down2 = new EdgeGroupInfo(true, true, false, false);
		Node m = node(400, 0);
		Edge mw = edge(m, node(500, 200), sourceInfo, down2, 250, 50);
		Edge mu = edge(m, node(300, 200), sourceInfo, down2, 300, 50);
		Edge mv = edge(m, node(400, 200), sourceInfo, down2, 300, 50);
		// a rigid group of in-edges from two nodes side by side
		EdgeGroupInfo rigid = new EdgeGroupInfo(true, true, true, false);
		Node k = node(700, 300), a = node(650, 100), b = node(750, 100);
		targetInfo.set(g.createEdge(a, k), rigid);
		targetInfo.set(g.createEdge(b, k), rigid);
		int edgeCount = g.edgeCount();

		EdgeGroupBuilder builder = new EdgeGroupBuilder();
		// With keepPaths, only edges whose first bends coincide are merged: nx and ny share
		// (200,100) while nz stays, and mu and mv share (300,50) while mw stays.
		builder.setKeepPaths(true);
		builder.buildGroups(g, dummies, sourceInfo, targetInfo, levels);
		assertNull(nx.getGraph());
		assertNull(ny.getGraph());
		assertSame(g, nz.getGraph());
		assertSame(g, mw.getGraph());
		assertNull(mu.getGraph());
		assertNull(mv.getGraph());

		builder.undoGroups(g, dummies);
		assertEquals(edgeCount, g.edgeCount());
		// Undoing the rigid group leaves no edge between the two source nodes a and b.
		assertNull(a.getEdge(b));
		assertEquals(new YPoint(200, 100), g.getLayout(ny).getPoint(0));
	}
}
