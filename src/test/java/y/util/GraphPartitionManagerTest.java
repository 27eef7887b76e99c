/*
 * Checks that GraphPartitionManager hides and restores nodes and edges by the partition number
 * each node has in a NodeMap. Here a1 and a2 are in partition 0 and b1 is in partition 1, with
 * four edges that include a self-loop and a reverse edge.
 */
package y.util;

import static org.junit.Assert.*;

import org.junit.Test;

import y.base.Edge;
import y.base.Graph;
import y.base.Node;
import y.base.NodeMap;

public class GraphPartitionManagerTest {

    @Test
    public void partitionsAndSimplify() {
        Graph g = new Graph();
        Node a1 = g.createNode(), a2 = g.createNode(), b1 = g.createNode();
        Edge inner = g.createEdge(a1, a2);
        Edge boundary = g.createEdge(a2, b1);
        g.createEdge(a1, a1);
        g.createEdge(a2, a1);
        NodeMap key = g.createNodeMap();
        key.setInt(a1, 0);
        key.setInt(a2, 0);
        key.setInt(b1, 1);

        GraphPartitionManager pm = new GraphPartitionManager(g, key);
        // Showing only partition 0 hides b1 and the boundary edge a2->b1.
        pm.displayPartition(new Integer(0));
        assertEquals(2, g.N());
        assertFalse(g.contains(b1));
        assertTrue(g.contains(inner));
        assertFalse(g.contains(boundary));

        pm.unhidePartition(new Integer(1));
        assertTrue(g.contains(b1));
        assertTrue(g.contains(boundary));

        // Hiding partition 0 also takes every edge touching a1 or a2, so b1 is left with no edges.
        pm.hidePartition(new Integer(0));
        assertEquals(1, g.N());
        assertEquals(0, g.E());
        pm.unhideAll();
        assertEquals(3, g.N());
        assertEquals(4, g.E());

        // Cuts the four edges to two and keeps the boundary edge.
        pm.simplifyGraph();
        assertEquals(2, g.E());
        assertTrue(g.contains(boundary));
        pm.hideEdges();
        assertEquals(0, g.E());
        pm.unhideAll();
        assertEquals(4, g.E());

        // With graph events enabled, hiding everything and then unhiding it still restores all 3
        // nodes and 4 edges.
        pm.setFireGraphEventsEnabled(true);
        pm.hideAll();
        assertTrue(g.isEmpty());
        pm.unhideAll();
        assertEquals(3, g.N());
        assertEquals(4, g.E());
    }
}
