/*
 * Checks y.base graph structure: creation and edge lookup, node maps, hiding and unhiding with
 * dense reindexing, edge reversal, node removal, data providers, edge reordering with changeEdge
 * and sortEdges, and the linked lists RecordList and YList together with GraphHider. Each test
 * builds a small graph and asserts the lists, indices and degrees after each step.
 */
package y.base;

import static org.junit.Assert.*;

import java.util.Comparator;

import org.junit.Test;

import y.util.GraphHider;

public class GraphTest {

	private static String order(Graph g) {
		StringBuffer sb = new StringBuffer();
		for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
			sb.append(nc.node().index());
		}
		return sb.toString();
	}

	private static Comparator bySourceIndex() {
		return new Comparator() {
			public int compare(Object a, Object b) {
				return ((Edge) b).source().index() - ((Edge) a).source().index();
			}
		};
	}

	@Test
	public void structureHideReverseAndMaps() {
		Graph g = new Graph();
		Node a = g.createNode(), b = g.createNode(), c = g.createNode();
		Edge ab = g.createEdge(a, b), bc = g.createEdge(b, c), ca = g.createEdge(c, a);
		assertEquals(3, g.N());
		assertEquals(3, g.E());
		// getEdge finds ab from either end, while getEdgeFrom(b) is null because ab points from a
		// to b.
		assertSame(ab, a.getEdge(b));
		assertSame(ab, b.getEdge(a));
		assertNull(a.getEdgeFrom(b));

		NodeMap nm = g.createNodeMap();
		nm.setInt(b, 7);
		assertEquals(new Integer(7), nm.get(b));
		// An entry that was never set reads as null from get and as false from getBool.
		assertNull(nm.get(a));
		assertFalse(nm.getBool(a));

		// hiding while a cursor stands on the element: the cursor steps on, indices stay dense
		int seen = 0;
		for (NodeCursor nc = g.nodes(); nc.ok(); nc.next(), seen++) {
			if (nc.node() == a) {
				g.hide(a);
			}
		}
		assertEquals(3, seen);
		assertNull(a.getGraph());
		assertEquals(2, g.N());
		// Hiding a also hides ab and ca, leaving bc alone, and b, c and bc move down to indices 0,
		// 1 and 0.
		assertEquals(1, g.E());
		assertEquals(0, b.index());
		assertEquals(1, c.index());
		assertEquals(0, bc.index());
		assertFalse(g.contains(ab));

		// Unhiding a appends it at index 2; its edges come back only when unhidden one by one, and
		// b's map value survives the round.
		g.unhide(a);
		g.unhide(ab);
		g.unhide(ca);
		assertEquals(2, a.index());
		assertEquals(new Integer(7), nm.get(b));
		assertEquals(1, a.outDegree());

		// Reversing ab makes it b to a, so a keeps two in-edges, ab and ca, and no out-edge.
		g.reverseEdge(ab);
		assertSame(b, ab.source());
		assertEquals(2, a.inDegree());
		assertNull(a.firstOutEdge());

		// removing a node takes its edges along
		g.removeNode(b);
		// Removing b drops bc and the reversed ab, leaving ca as the only edge.
		assertEquals(1, g.E());
		assertSame(ca, g.firstEdge());

		// a disposed map's slot is clean for the next map, also on absent elements
		g.disposeNodeMap(nm);
		NodeMap nm2 = g.createNodeMap();
		assertNull(nm2.get(b));

		DataProvider dp = y.util.DataProviders.createConstantDataProvider("x");
		g.addDataProvider("k", dp);
		// A second provider under the same key replaces the first.
		g.addDataProvider("k", nm2);
		assertSame(nm2, g.getDataProvider("k"));
		g.removeDataProvider("k");
		assertNull(g.getDataProvider("k"));

		g.clear();
		assertTrue(g.isEmpty());
		assertEquals(0, g.E());
	}

	@Test
	public void changeEdgeAndSortEdges() {
		Graph g = new Graph();
		Node s = g.createNode(), t1 = g.createNode(), t2 = g.createNode(), t3 = g.createNode();
		Edge e1 = g.createEdge(s, t1), e2 = g.createEdge(s, t2), e3 = g.createEdge(s, t3);
		// 1 = before the reference, 0 = after it
		g.changeEdge(e3, e1, null, 1, 0);
		assertSame(e3, s.firstOutEdge());
		assertSame(e1, e3.nextOutEdge());
		// Placing e3 after e2 moves it to the end of s's out-edges, giving e1, e2, e3.
		g.changeEdge(e3, e2, null, 0, 0);
		assertSame(e3, s.lastOutEdge());
		assertSame(e2, e3.prevOutEdge());
		// staying put: relative to the own neighbour
		g.changeEdge(e2, e2.nextOutEdge(), null, 1, 0);
		assertSame(e1, s.firstOutEdge());
		assertSame(e2, e1.nextOutEdge());

		Node u = g.createNode();
		Edge in1 = g.createEdge(t1, u), in2 = g.createEdge(t2, u), in3 = g.createEdge(t3, u);
		// This form repositions both ends: the source stays t1 with no reference edge, the target
		// is u placed after in3, so in1 becomes u's last in-edge.
		g.changeEdge(in1, t1, null, 0, u, in3, 0);
		assertSame(in1, u.lastInEdge());
		// the first comparator sorts in-edges, a null one leaves out-edges as they are
		g.sortEdges(bySourceIndex(), null);
		assertSame(in3, u.firstInEdge());
		assertSame(in2, in3.nextInEdge());
		assertSame(e1, s.firstOutEdge());
		// With a null first comparator u's in-edges keep the order the first sort gave them.
		g.sortEdges(null, bySourceIndex());
		assertSame(in3, u.firstInEdge());
		// The three-argument form moves the source to s and appends in2 as s's last out-edge,
		// giving s four out-edges.
		g.changeEdge(in2, s, u);
		assertSame(s, in2.source());
		assertSame(in2, s.lastOutEdge());
		assertEquals(4, s.outDegree());
	}

	@Test
	public void recordListLinks() {
		RecordList list = new RecordList();
		Record a = new Record(), b = new Record(), c = new Record(), x = new Record();
		list.append(a);
		list.append(b);
		list.append(c);
		assertEquals(1, list.indexOf(b));
		assertSame(c, list.getAt(2));
		// The flag 1 inserts x before b, so x takes index 1.
		list.insert(x, b, 1);
		assertEquals(1, list.indexOf(x));
		list.remove(b);
		assertSame(c, x.getNext());
		assertSame(x, c.getPrev());
		int n = 0;
		for (Cursor cur = list.cursor(); cur.ok(); cur.next()) {
			n++;
		}
		assertEquals(3, n);
		assertSame(c, b.getNext());
	}

	@Test
	public void listCellsAndHider() {
		YList list = new YList();
		list.add("a");
		ListCell mid = list.addLast("b");
		list.add("c");
		// removeCell returns the cell's info, and the detached cell still points to its former
		// neighbours.
		assertEquals("b", list.removeCell(mid));
		assertEquals("c", mid.succ().getInfo());
		assertEquals("a", mid.pred().getInfo());
		list.addLastCell(mid);
		assertEquals("b", list.last());
		assertEquals(3, list.size());
		YCursor cur = list.cursor();
		// The cursor is moved to the second element, "c", and removeAt deletes it, leaving a then
		// b.
		cur.next();
		list.removeAt(cur);
		assertEquals("a", list.first());
		assertEquals("b", list.elementAt(1));

		Graph g = new Graph();
		Node a = g.createNode(), b = g.createNode();
		Edge ab = g.createEdge(a, b);
		GraphHider hider = new GraphHider(g);
		// hideAll empties the graph; unhideSubgraph restores the listed edge, and unhideAll brings
		// back the rest without duplicating that edge.
		hider.hideAll();
		assertEquals(0, g.N());
		GraphHider.unhideSubgraph(g, new EdgeList(ab).edges());
		assertEquals(1, g.E());
		hider.unhideAll();
		assertEquals(2, g.N());
		assertEquals(1, g.E());
	}
}
