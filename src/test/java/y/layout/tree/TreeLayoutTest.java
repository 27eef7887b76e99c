package y.layout.tree;

import static org.junit.Assert.*;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;

import y.algo.GraphChecker;
import y.algo.Trees;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.WrongGraphStructure;
import y.geom.YPoint;
import y.layout.DefaultLayoutGraph;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.layout.tree.AbstractRotatableNodePlacer.Matrix;
import y.layout.tree.AbstractRotatableNodePlacer.RootAlignment;
import y.util.DataProviderAdapter;
import y.util.DataProviders;
import y.view.EdgeLabel;
import y.view.Graph2D;
import y.view.NodeLabel;

public class TreeLayoutTest {

	private static final double EPS = 1e-9;

	/** 0 has the children 1, 2, 3; 1 has 4 and 5; 3 has 6, which has 7. Node 2 is 60 by 20. */
	private static Node[] tree(LayoutGraph g) {
		Node[] n = new Node[8];
		int[] parent = {-1, 0, 0, 0, 1, 1, 3, 6};
		for (int i = 0; i < n.length; i++) {
			n[i] = g.createNode();
			if (i > 0) {
				g.createEdge(n[parent[i]], n[i]);
			}
		}
		g.setSize(n[2], 60, 20);
		return n;
	}

	private static Rectangle2D box(LayoutGraph g, Node v) {
		return new Rectangle2D.Double(g.getX(v), g.getY(v), g.getWidth(v), g.getHeight(v));
	}

	/** Asserts that no two nodes overlap and, if asked, that every edge path runs orthogonally. */
	private static void assertClean(LayoutGraph g, boolean orthogonal) {
		Node[] nodes = g.getNodeArray();
		for (int i = 0; i < nodes.length; i++) {
			for (int j = i + 1; j < nodes.length; j++) {
				assertFalse(nodes[i] + " " + nodes[j], box(g, nodes[i]).intersects(box(g, nodes[j])));
			}
		}
		for (EdgeCursor ec = g.edges(); orthogonal && ec.ok(); ec.next()) {
			Object[] p = g.getPathList(ec.edge()).toArray();
			for (int i = 1; i < p.length; i++) {
				YPoint a = (YPoint) p[i - 1], b = (YPoint) p[i];
				assertTrue(ec.edge() + " " + a + b, Math.abs(a.x - b.x) < EPS || Math.abs(a.y - b.y) < EPS);
			}
		}
	}

	/** A core layouter that puts the nodes in a row, the dummies of the tree components below it or far up left. */
	private static Layouter rowCore(final boolean upLeft) {
		return new Layouter() {
			public boolean canLayout(LayoutGraph g) {
				return true;
			}

			public void doLayout(LayoutGraph g) {
				double x = 0;
				for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
					Node v = nc.node();
					boolean dummy = g.getDataProvider(TreeComponentLayouter.DUMMY_NODE_DPKEY).getBool(v);
					g.setLocation(v, dummy && upLeft ? -500 : x, dummy ? (upLeft ? -500 : 100) : 0);
					x += g.getWidth(v) + 50;
				}
				for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
					g.getLayout(ec.edge()).clearPoints();
				}
			}
		};
	}

	@Test
	public void defaultSettings() {
		DefaultLayoutGraph g = new DefaultLayoutGraph();
		Node[] n = tree(g);
		new TreeLayouter().doLayout(g);
		assertClean(g, false);
		for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
			Edge e = ec.edge();
			assertTrue(g.getY(e.target()) >= g.getY(e.source()) + g.getHeight(e.source()) + 40 - EPS);
			assertEquals(0, g.getLayout(e).pointCount());
			assertEquals(g.getCenter(e.target()), g.getTargetPointAbs(e));
		}
		// one layer, sorted by x, siblings 20 apart, the parent centered over its children
		assertEquals(g.getCenterY(n[1]), g.getCenterY(n[2]), EPS);
		assertEquals(g.getCenterY(n[1]), g.getCenterY(n[3]), EPS);
		assertEquals(g.getY(n[4]), g.getY(n[6]), EPS);
		assertEquals(g.getX(n[5]) + 30 + 20, g.getX(n[3]), EPS);
		assertEquals((g.getX(n[1]) + g.getX(n[2]) + 60) / 2, g.getCenterX(n[0]), EPS);
		assertEquals((g.getCenterX(n[4]) + g.getCenterX(n[5])) / 2, g.getCenterX(n[1]), EPS);
	}

	@Test
	public void customSettings() {
		DefaultLayoutGraph g = new DefaultLayoutGraph();
		Node[] n = tree(g);
		TreeLayouter t = new TreeLayouter();
		t.setModificationMatrix(Matrix.ROT90);
		t.setVerticalAlignment(0);
		t.setLayoutStyle(TreeLayouter.ORTHOGONAL_STYLE);
		t.setPortStyle(TreeLayouter.BORDER_CENTER_PORTS);
		t.doLayout(g);
		assertClean(g, true);
		for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
			Edge e = ec.edge();
			Node s = e.source();
			// children 40 to the right, the ports on the sides that face each other
			assertTrue(g.getX(e.target()) >= g.getX(s) + g.getWidth(s) + 40 - EPS);
			assertEquals(new YPoint(g.getX(s) + g.getWidth(s), g.getCenterY(s)), g.getSourcePointAbs(e));
			assertEquals(new YPoint(g.getX(e.target()), g.getCenterY(e.target())), g.getTargetPointAbs(e));
		}
		// the bus lies 0.3 of the layer distance right of the root's layer
		assertEquals(g.getX(n[0]) + 30 + 12, g.getLayout(n[2].firstInEdge()).getPoint(0).x, EPS);
		// aligned at the top of the layer, which turned to the left
		assertEquals(g.getX(n[1]), g.getX(n[2]), EPS);
		assertEquals(g.getX(n[1]), g.getX(n[3]), EPS);
		// the providers it registered are gone
		assertNull(g.getDataProvider(GenericTreeLayouter.NODE_PLACER_DPKEY));
		assertNull(g.getDataProvider(GenericTreeLayouter.CHILD_COMPARATOR_DPKEY));
		assertNull(g.getDataProvider(GenericTreeLayouter.PORT_ASSIGNMENT_DPKEY));
	}

	@Test
	public void treeComponents() {
		for (int k = 0; k < 2; k++) {
			boolean mirrored = k == 1;
			DefaultLayoutGraph g = new DefaultLayoutGraph();
			Node[] n = tree(g);
			Node a = g.createNode(), b = g.createNode();
			g.createEdge(n[0], a);
			g.createEdge(a, b);
			g.createEdge(b, n[0]);
			TreeLayouter tl = new TreeLayouter();
			tl.setPortStyle(TreeLayouter.BORDER_CENTER_PORTS);
			TreeComponentLayouter t = new TreeComponentLayouter(tl);
			t.setCoreLayouter(rowCore(mirrored));
			t.doLayout(g);
			assertEquals(10, g.N());
			assertNull(g.getDataProvider(TreeComponentLayouter.DUMMY_NODE_DPKEY));
			assertClean(g, false);
			// the core as its layouter put it, the tree where it put the dummy
			assertEquals(80, g.getX(a), EPS);
			assertEquals(160, g.getX(b), EPS);
			for (int i = 1; i < n.length; i++) {
				assertTrue(mirrored ? g.getY(n[i]) < -300 : g.getY(n[i]) >= 100);
			}
			for (int i = 4; i < n.length; i++) {
				// a child below its parent, or above if the tree was mirrored; ports face each other
				Edge e = n[i].firstInEdge();
				Rectangle2D s = box(g, e.source()), c = box(g, n[i]);
				assertEquals(mirrored, c.getMaxY() < s.getMinY());
				assertEquals(mirrored ? s.getMinY() : s.getMaxY(), g.getSourcePointAbs(e).y, EPS);
				assertEquals(mirrored ? c.getMaxY() : c.getMinY(), g.getTargetPointAbs(e).y, EPS);
			}
		}
	}

	@Test
	public void arNodePlacer() {
		DefaultLayoutGraph g = new DefaultLayoutGraph();
		Node r = g.createNode();
		for (int i = 0; i < 6; i++) {
			g.createEdge(r, g.createNode());
		}
		g.createEdge(r.lastOutEdge().target(), g.createNode());
		g.addDataProvider(GenericTreeLayouter.NODE_PLACER_DPKEY, DataProviders.createConstantDataProvider(new ARNodePlacer()));
		new GenericTreeLayouter().doLayout(g);
		assertClean(g, true);
		for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
			Rectangle2D s = box(g, ec.edge().source()), c = box(g, ec.edge().target());
			// right of and below the parent, the edge ends at the child's center
			assertTrue(c.getMinX() >= s.getMaxX() + 40 - EPS && c.getMinY() >= s.getMaxY() + 40 - EPS);
			assertEquals(g.getCenter(ec.edge().target()), g.getTargetPointAbs(ec.edge()));
		}
		// six children in rows toward the aspect ratio 1, not in one row or column
		Rectangle2D all = g.getBoundingBox();
		assertTrue(all.getWidth() / all.getHeight() > 0.5 && all.getWidth() / all.getHeight() < 2);
	}

	@Test
	public void assistantPlacer() {
		DefaultLayoutGraph g = new DefaultLayoutGraph();
		final Node[] n = tree(g);
		g.addDataProvider(GenericTreeLayouter.NODE_PLACER_DPKEY, new DataProviderAdapter() {
			public Object get(Object v) {
				return v == n[0] ? new AssistantPlacer() : null;
			}
		});
		g.addDataProvider(AssistantPlacer.ASSISTANT_DPKEY, new DataProviderAdapter() {
			public boolean getBool(Object v) {
				return v == n[1] || v == n[2];
			}
		});
		new GenericTreeLayouter().doLayout(g);
		// the dummy is gone, the edges start at the root again
		assertEquals(8, g.N());
		assertEquals(3, n[0].outDegree());
		assertClean(g, false);
		Rectangle2D root = box(g, n[0]);
		double bus = root.getCenterX();
		// assistant 1 (with its subtree) left of the bus, 2 right of it, 3 below all of them
		assertTrue(g.getY(n[1]) > root.getMaxY() && g.getY(n[2]) > root.getMaxY());
		assertTrue(box(g, n[1]).createUnion(box(g, n[4])).createUnion(box(g, n[5])).getMaxX() < bus);
		assertTrue(g.getX(n[2]) > bus);
		assertTrue(g.getY(n[3]) > g.getY(n[4]) + 30);
		assertEquals(bus, g.getCenterX(n[3]), EPS);
		for (int i = 1; i <= 3; i++) {
			// all three edges leave the root along the bus
			assertEquals(bus, g.getLayout(n[i].firstInEdge()).getPoint(0).x, EPS);
		}
	}

	@Test
	public void notATree() {
		DefaultLayoutGraph g = new DefaultLayoutGraph();
		Node[] n = tree(g);
		g.createEdge(n[2], n[7]);
		assertFalse(new TreeLayouter().canLayout(g));
		try {
			new TreeLayouter().doLayout(g);
			fail();
		} catch (WrongGraphStructure expected) {
		}
	}

	@Test
	public void treeStructure() {
		DefaultLayoutGraph g = new DefaultLayoutGraph();
		Node[] n = tree(g);
		assertTrue(Trees.isTree(g));
		assertTrue(GraphChecker.isTree(g));
		assertTrue(GraphChecker.isSelfLoopFree(g));
		// edges against the direction: a tree, but no directed one
		Edge e36 = n[6].firstInEdge();
		g.reverseEdge(e36);
		assertFalse(Trees.isTree(g));
		assertTrue(GraphChecker.isTree(g));
		g.reverseEdge(e36);
		// a self-loop is left out of the tree parts, a cycle at 0 makes 0 the root they hang from
		Edge loop = g.createEdge(n[6], n[6]);
		assertFalse(GraphChecker.isSelfLoopFree(g));
		NodeList[] parts = Trees.getTreeNodes(g);
		assertEquals(1, parts.length);
		assertEquals(8, parts[0].size());
		assertEquals(n[0], parts[0].firstNode());
		g.removeEdge(loop);
		Node a = g.createNode(), b = g.createNode();
		g.createEdge(n[1], a);
		g.createEdge(a, b);
		g.createEdge(b, n[0]);
		parts = Trees.getTreeNodes(g);
		EdgeList[] edges = Trees.getTreeEdges(g, parts);
		assertFalse(GraphChecker.isTree(g));
		assertEquals(2, parts.length);
		assertEquals(Arrays.asList(new Object[]{n[0], n[2], n[3], n[6], n[7]}), Arrays.asList(parts[0].toArray()));
		assertEquals(Arrays.asList(new Object[]{n[1], n[4], n[5]}), Arrays.asList(parts[1].toArray()));
		assertEquals(Arrays.asList(new Object[]{n[4].firstInEdge(), n[5].firstInEdge()}), Arrays.asList(edges[1].toArray()));
		assertEquals(4, edges[0].size());
	}

	@Test
	public void orientationsAndPorts() {
		for (int i = 0; i < Matrix.AVAILABLE.size(); i++) {
			Matrix m = (Matrix) Matrix.AVAILABLE.get(i);
			DefaultLayoutGraph g = new DefaultLayoutGraph();
			tree(g);
			TreeLayouter t = new TreeLayouter();
			t.setModificationMatrix(m);
			t.setPortStyle(TreeLayouter.BORDER_DISTRIBUTED_PORTS);
			t.setLayoutStyle(TreeLayouter.ORTHOGONAL_STYLE);
			t.doLayout(g);
			assertClean(g, true);
			YPoint down = AbstractRotatableNodePlacer.translatePoint(m.inverse(), new YPoint(0, 1));
			for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
				// the child lies where the matrix turns "below", the ports on the facing borders
				Edge e = ec.edge();
				YPoint s = g.getSourcePointAbs(e), c = g.getCenter(e.source());
				assertTrue(m + "", (g.getCenterX(e.target()) - c.x) * down.x + (g.getCenterY(e.target()) - c.y) * down.y >= 70 - EPS);
				assertEquals((s.x - c.x) * down.x + (s.y - c.y) * down.y, down.x != 0 ? g.getWidth(e.source()) / 2 : g.getHeight(e.source()) / 2, EPS);
			}
		}
		// the basic layout distributes the ports along the lower border and orders the children as asked
		DefaultLayoutGraph g = new DefaultLayoutGraph();
		Node[] n = tree(g);
		TreeLayouter t = new TreeLayouter();
		t.setPortStyle(TreeLayouter.BORDER_DISTRIBUTED_PORTS);
		t.setComparator(new Comparator() {
			public int compare(Object e1, Object e2) {
				return ((Edge) e2).target().index() - ((Edge) e1).target().index();
			}
		});
		t.doLayout(g);
		assertTrue(g.getX(n[3]) < g.getX(n[2]) && g.getX(n[2]) < g.getX(n[1]));
		assertEquals(new YPoint(-7.5, 15), g.getSourcePointRel(n[3].firstInEdge()));
		assertEquals(new YPoint(7.5, 15), g.getSourcePointRel(n[1].firstInEdge()));
	}

	/** Asserts that no two of the nodes and labels overlap, and that every edge label lies within 2 of its edge. */
	private static void assertLabelsClear(Graph2D g) {
		List boxes = new ArrayList();
		for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
			boxes.add(box(g, nc.node()));
			boxes.addAll(Arrays.asList(g.getLabelBoxes(nc.node())));
		}
		for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
			Object[] p = g.getPathList(ec.edge()).toArray();
			Rectangle2D[] labels = g.getLabelBoxes(ec.edge());
			for (int i = 0; i < labels.length; i++) {
				boxes.add(labels[i]);
				Rectangle2D near = new Rectangle2D.Double(labels[i].getX() - 2.5, labels[i].getY() - 2.5, labels[i].getWidth() + 5, labels[i].getHeight() + 5);
				boolean next = false;
				for (int j = 1; j < p.length; j++) {
					next |= near.intersectsLine(((YPoint) p[j - 1]).x, ((YPoint) p[j - 1]).y, ((YPoint) p[j]).x, ((YPoint) p[j]).y);
				}
				assertTrue(ec.edge() + " " + labels[i], next);
			}
		}
		for (int i = 0; i < boxes.size(); i++) {
			for (int j = i + 1; j < boxes.size(); j++) {
				assertFalse(boxes.get(i) + " " + boxes.get(j), ((Rectangle2D) boxes.get(i)).intersects((Rectangle2D) boxes.get(j)));
			}
		}
	}

	@Test
	public void integratedLabeling() {
		// node labels below their nodes: they count as part of the nodes
		Graph2D g = new Graph2D();
		Node[] n = tree(g);
		for (int i = 0; i < n.length; i++) {
			g.getRealizer(n[i]).setLabelText("label of node " + i);
			g.getRealizer(n[i]).getLabel().setModel(NodeLabel.SIDES);
			g.getRealizer(n[i]).getLabel().setPosition(NodeLabel.S);
		}
		TreeLayouter t = new TreeLayouter();
		t.setIntegratedNodeLabelingEnabled(true);
		t.doLayout(g);
		assertLabelsClear(g);
		assertEquals(NodeLabel.S, g.getRealizer(n[4]).getLabel().getPosition());

		// edge labels get room between parent and child, beside the edge
		g = new Graph2D();
		n = tree(g);
		for (int i = 1; i < n.length; i++) {
			g.getRealizer(n[i].firstInEdge()).getLabel().setText("edge " + i);
		}
		g.getRealizer(n[5].firstInEdge()).addLabel(new EdgeLabel());
		g.getRealizer(n[5].firstInEdge()).getLabel(1).setText("second label");
		t = new TreeLayouter();
		t.setIntegratedEdgeLabelingEnabled(true);
		t.doLayout(g);
		assertLabelsClear(g);
	}

	@Test
	public void rootAlignmentBounds() {
		DefaultLayoutGraph g = new DefaultLayoutGraph();
		Node a = g.createNode(), b = g.createNode();
		g.setLocation(a, 100, 0);
		g.setLocation(b, 0, 50);
		Subtree sa = new Subtree(Matrix.DEFAULT, new GenericTreeLayouter.SubtreeShape(g, a));
		Subtree sb = new Subtree(Matrix.DEFAULT, new GenericTreeLayouter.SubtreeShape(g, b));
		// a child that lies left of an earlier one keeps the earlier one's right side in the bounds
		assertEquals(new Rectangle2D.Double(0, 0, 130, 80), RootAlignment.getBounds(Arrays.asList(new Object[]{sa, sb})));
	}
}
