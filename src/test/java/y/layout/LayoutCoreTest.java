/*
 * Runs single layout stages and LayoutTool helpers on a DefaultLayoutGraph with default 30 by 30
 * nodes and checks exact coordinates. Anonymous Layouters serve as core layouters, so the work a
 * stage does around its core can be observed. The tests cover colinear-bend removal, port
 * constraints taken from the drawing, relative and absolute port points, box clipping, self-loop
 * routing and row packing of rectangles.
 */
package y.layout;

import static org.junit.Assert.*;

import java.awt.geom.Rectangle2D;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeMap;
import y.base.Node;
import y.geom.YPoint;

public class LayoutCoreTest {

	/**
	 * Sets the node's upper-left corner; with the default 30 by 30 size, node(g, 0, 0) has its
	 * center at (15, 15).
	 */
	private static Node node(LayoutGraph g, double x, double y) {
		Node v = g.createNode();
		g.setLocation(v, x, y);
		return v;
	}

	@Test
	public void removeColinearBendsAfterCore() {
		final DefaultLayoutGraph g = new DefaultLayoutGraph();
		final Node a = node(g, 0, 0), b = node(g, 200, 100);
		final Edge e = g.createEdge(a, b);
		final boolean[] ran = new boolean[1];
		Layouter core = new Layouter() {
			public boolean canLayout(LayoutGraph graph) {
				return true;
			}

			public void doLayout(LayoutGraph graph) {
				ran[0] = true;
				EdgeLayout el = graph.getLayout(e);
				// (15,50) and (15,80) lie on the vertical line through the source point
				el.addPoint(15, 50);
				el.addPoint(15, 80);
				el.addPoint(15, 115);
				el.addPoint(100, 115);
			}
		};
		RemoveColinearBendsStage stage = new RemoveColinearBendsStage();
		stage.setCoreLayouter(core);
		stage.doLayout(g);
		assertTrue(ran[0]);
		EdgeLayout el = g.getLayout(e);
		// Traced: the path runs (15,15), the four bends, then b's center (215,115). The bends at x
		// = 15 before (15,115), and (100,115) on y = 115, lie on straight runs, which leaves one
		// bend.
		assertEquals(1, el.pointCount());
		assertEquals(new YPoint(15, 115), el.getPoint(0));
	}

	@Test
	public void portConstraintsFromSketch() {
		DefaultLayoutGraph g = new DefaultLayoutGraph();
		Node a = node(g, 0, 0), b = node(g, 200, 0), c = node(g, 0, 200);
		Edge ab = g.createEdge(a, b), ac = g.createEdge(a, c);
		EdgeMap spc = g.createEdgeMap(), tpc = g.createEdgeMap();
		new PortConstraintConfigurator().createPortConstraintsFromSketch(g, spc, tpc);
		// The configurator only fills the maps; getSPC finds nothing until they are registered
		// under the port constraint keys.
		assertNull(PortConstraint.getSPC(g, ab));
		g.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, spc);
		g.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY, tpc);
		assertTrue(PortConstraint.getSPC(g, ab).isAtEast());
		assertTrue(PortConstraint.getTPC(g, ab).isAtWest());
		assertTrue(PortConstraint.getSPC(g, ac).isAtSouth());
		assertTrue(PortConstraint.getTPC(g, ac).isAtNorth());
		assertFalse(PortConstraint.getSPC(g, ac).isStrong());
		assertTrue(PortConstraint.create(PortConstraint.ANY).isAtAnySide());
		assertTrue(PortConstraint.create(PortConstraint.WEST, true).isStrong());
	}

	@Test
	public void portsLoopsAndBoxes() {
		DefaultLayoutGraph g = new DefaultLayoutGraph();
		Node a = node(g, 0, 0), b = node(g, 100, 0);
		Edge ab = g.createEdge(a, b), loop = g.createEdge(a, a);
		g.setSourcePointAbs(ab, new YPoint(30, 10));
		assertEquals(new YPoint(15, -5), g.getSourcePointRel(ab));
		g.setCenter(a, 50, 50);
		assertEquals(new YPoint(65, 45), g.getSourcePointAbs(ab));
		g.setTargetPointRel(ab, new YPoint(-15, 0));
		assertEquals(4, g.getPath(ab).length() + 2);

		// clipping puts the source point on the source box where the path leaves it
		g.setSourcePointRel(ab, YPoint.ORIGIN);
		LayoutTool.clipEdgeOnBB(g, ab);
		// The line from a's center (50,50) to the target point (100,15) leaves a's box at x = 65,
		// after 15 of its 50 units in x, so y = 50 - 35 * 0.3 = 39.5.
		assertEquals(new YPoint(65, 39.5), g.getPathList(ab).first());

		final boolean[] sawLoop = new boolean[1];
		final Edge l = loop;
		new SelfLoopLayouter(new Layouter() {
			public boolean canLayout(LayoutGraph graph) {
				return true;
			}

			public void doLayout(LayoutGraph graph) {
				sawLoop[0] = graph.contains(l);
			}
		}).doLayout(g);
		assertFalse(sawLoop[0]);
		assertTrue(g.contains(loop));
		assertEquals(3, g.getLayout(loop).pointCount());
		assertTrue(g.getLayout(loop).getPoint(1).x > g.getX(a) + g.getWidth(a));
		assertTrue(LayoutTool.pathIntersectsRect(g, loop, new Rectangle2D.Double(60, 20, 30, 5)));
		// x runs from a's left side 35 to b's right side 130 and y from b's top 0 to a's bottom
		// 65, and the routed loop stays inside.
		assertEquals(new java.awt.Rectangle(35, 0, 95, 65), g.getBoundingBox());
	}

	@Test
	public void arrangeRectangleRowsFillStyles() {
		Rectangle2D[] rects = new Rectangle2D[4];
		for (byte style = 1; style <= 4; style++) {
			rects[0] = new Rectangle2D.Double(0, 0, 40, 10);
			rects[1] = new Rectangle2D.Double(0, 0, 10, 10);
			rects[2] = new Rectangle2D.Double(0, 0, 20, 10);
			rects[3] = new Rectangle2D.Double(0, 0, 20, 10);
			Rectangle2D box = new Rectangle2D.Double();
			LayoutTool.arrangeRectangleRows(rects, box, 2.0, style);
			// width 50, two rows: [40 10] and [20 20]
			assertEquals(new Rectangle2D.Double(0, 0, 50, 20), box);
			assertEquals(10, rects[2].getY(), 0);
			double[] x = {0, 10, 0, 5};
			double[] w = {20, 20, 25, 20};
			// The second row is 40 wide in a box 50 wide: style 1 starts it at 0, style 2 at 10,
			// style 3 widens both rects to 25 and style 4 centres it at 5.
			assertEquals(x[style - 1], rects[2].getX(), 0);
			assertEquals(w[style - 1], rects[3].getWidth(), 0);
		}
	}
}
