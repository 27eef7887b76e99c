package y.algo;

import static org.junit.Assert.*;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.util.Maps;

public class RankAssignmentsTest {

	@Test
	public void simplexFindsTheCheapestRanks() {
		// chain a, b, c, d; s -> d weighs ten times as much; x -> y weighs nothing
		Graph g = new Graph();
		Node[] v = new Node[7];
		for (int i = 0; i < v.length; i++) {
			v[i] = g.createNode();
		}
		int[][] edges = {{0, 1, 1, 1}, {1, 2, 1, 1}, {2, 3, 1, 1}, {4, 3, 10, 1}, {5, 6, 0, 2}, {0, 2, 3, 1}};
		EdgeMap weight = g.createEdgeMap();
		EdgeMap length = g.createEdgeMap();
		for (int i = 0; i < edges.length; i++) {
			Edge e = g.createEdge(v[edges[i][0]], v[edges[i][1]]);
			weight.setInt(e, edges[i][2]);
			length.setInt(e, edges[i][3]);
		}
		int[] rank = new int[7];
		RankAssignments.simplex(g, Maps.createIndexNodeMap(rank), weight, length);
		assertArrayEquals(new int[] {0, 1, 2, 3, 2, 0, 2}, rank);

		// the weights pull b down to c: a stays above, 2 * (b - a) + 5 * (c - b) is least at b = c - 1
		g = new Graph();
		Node a = g.createNode(), b = g.createNode(), c = g.createNode();
		weight = g.createEdgeMap();
		length = g.createEdgeMap();
		Edge ab = g.createEdge(a, b), bc = g.createEdge(b, c), ac = g.createEdge(a, c);
		weight.setInt(ab, 2);
		weight.setInt(bc, 5);
		length.setInt(ab, 1);
		length.setInt(bc, 1);
		length.setInt(ac, 4);
		rank = new int[3];
		RankAssignments.simplex(g, Maps.createIndexNodeMap(rank), weight, length);
		assertArrayEquals(new int[] {0, 3, 4}, rank);
	}
}
