package y.layout.orthogonal.edgeroute;

import static org.junit.Assert.*;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeCursor;
import y.base.YList;
import y.layout.DefaultLayoutGraph;

public class EdgeRouterTest {

	private DefaultLayoutGraph g = new DefaultLayoutGraph();
	private Node[][] grid = new Node[5][5];
	private RoutingContext ctx;

	// a 5 x 5 grid of nodes: 16 square faces
	private void buildGrid() {
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 5; j++) {
				grid[i][j] = g.createNode();
				g.setCenter(grid[i][j], 100 * i, 100 * j);
				if (i > 0)
					g.createEdge(grid[i - 1][j], grid[i][j]);
				if (j > 0)
					g.createEdge(grid[i][j - 1], grid[i][j]);
			}
		}
		ctx = new RoutingContext(g);
	}

	// checks the twins, the faces (walked anew unless kept up to date) and Euler's formula
	private int checkPlanar(boolean facesKept) {
		if (!facesKept)
			ctx.computeFaces();
		int edges = 0;
		for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
			for (EdgeCursor ec = ctx.getOuterEdges(nc.node()).edges(); ec.ok(); ec.next()) {
				Edge e = ec.edge();
				assertSame(g, e.getGraph());
				assertSame(nc.node(), e.source());
				assertSame(e, ctx.getReverseEdge(ctx.getReverseEdge(e)));
				assertTrue(ctx.getOuterEdges(e.target()).contains(ctx.getReverseEdge(e)));
				// the faces kept up to date agree with the embedding
				assertTrue(ctx.faceOf(e).contains(e));
				assertSame(ctx.faceOf(e), ctx.faceOf(ctx.getNextEdge(e)));
				edges++;
			}
		}
		int faces = ctx.computeFaces().length;
		assertEquals(2, g.nodeCount() - edges / 2 + faces);
		return faces;
	}

	// checks that the pieces of the edge run from its source to its target over split nodes
	private void checkChain(Edge edge, int pieces) {
		YList segments = ctx.getSegments(edge);
		assertEquals(pieces, segments.size());
		Node v = edge.source();
		for (int i = 0; i < pieces; i++) {
			Edge piece = (Edge) segments.elementAt(i);
			assertSame(v, piece.source());
			assertSame(edge, ctx.getOriginalEdge(piece));
			v = piece.target();
			assertTrue(i == pieces - 1 || ctx.isSplitNode(v) && ctx.getOuterEdges(v).size() == 4);
		}
		assertSame(edge.target(), v);
	}

	@Test
	public void routeTryRoute() {
		buildGrid();
		assertEquals(17, checkPlanar(true));
		Edge e = g.createEdge(grid[1][1], grid[3][3]);
		EdgeRouter.routeEdge(ctx, e);
		// two crossings: three pieces over two split nodes
		checkChain(e, 3);
		assertEquals(20, checkPlanar(false));
		// the crossed grid edge is hidden, its two pieces meet at the first split node
		Node x = ((Edge) ctx.getSegments(e).first()).target();
		Edge crossed = null;
		for (EdgeCursor ec = ctx.getOuterEdges(x).edges(); ec.ok(); ec.next()) {
			Edge a = ctx.isReverseEdge(ec.edge()) ? ctx.getReverseEdge(ec.edge()) : ec.edge();
			if (ctx.getOriginalEdge(a) != e)
				crossed = ctx.getOriginalEdge(a);
		}
		assertNull(crossed.getGraph());
		assertTrue(ctx.isChanged(crossed));
		checkChain(crossed, 2);

		// a new route for the edge is not more costly: it takes the place of the old one
		YList old = ctx.getSegments(e);
		assertTrue(EdgeRouter.tryRouteEdge(ctx, e));
		assertNotSame(old, ctx.getSegments(e));
		checkChain(e, 3);
		assertNull(((Edge) old.first()).getGraph());
		assertEquals(20, checkPlanar(false));
	}

	private Node node(double x, double y) {
		Node v = g.createNode();
		g.setCenter(v, x, y);
		return v;
	}

	@Test
	public void routeWithFaceUpdates() {
		// a square with a triangle on top and one at the bottom; L and R hang off its upper corners
		Node a = node(0, 0), b = node(200, 0), c = node(200, 200), d = node(0, 200);
		Node p = node(100, 50), q = node(100, 150), l = node(30, 100), r = node(170, 100);
		Node[] ends = {a, b, b, c, c, d, d, a, a, p, p, b, c, q, q, d, a, l, b, r};
		for (int i = 0; i < ends.length; i += 2)
			g.createEdge(ends[i], ends[i + 1]);
		ctx = new RoutingContext(g);
		// e splits the middle face between L and R, so f and h each cross it once
		Edge e = g.createEdge(p, q), f = g.createEdge(l, r), h = g.createEdge(l, r);
		EdgeList edges = new EdgeList(e);
		edges.add(f);
		edges.add(h);
		EdgeRouter router = new EdgeRouter(ctx);
		router.routeEdges(edges);
		router.finish();
		checkChain(e, 3);
		checkChain(f, 2);
		checkChain(h, 2);
		checkPlanar(true);
	}
}
