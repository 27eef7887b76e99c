package y.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YCursor;

/**
 * <code>GraphPartitionManager</code> manages partitions of graph elements.
 * A partition is a group of graph elements whose visibility can be toggled.
 * Whereas the graph's <code>hide()</code> methods only set the visibility
 * of a single graph element, a graph partition includes all elements
 * associated with one entity.
 * <p/>
 * Each partition is associated with a key object. The key object distinguishes
 * a partition against all others, and also provides the information which
 * nodes and edges are to be in that partition.
 * <p/>
 * The final component for defining graph partitions in this scheme is a
 * <code>DataProvider</code>, which is used to map each node to a key object.
 * Upon creating this <code>GraphPartitionManager</code>,
 * <code>initPartitions()</code> assigns each node to the partition of its key.
 * Outgoing edges to nodes with the same key are internal edges of that
 * partition; edges connecting the node to a node with a different key are
 * boundary edges of that partition.
 * <p/>
 * <b>Important</b>:
 * <li>
 * The DataProvider should not be modified after this <code>GraphPartitionManager</code>
 * has been constructed! Otherwise, call <code>initPartitions()</code> to
 * recompute the partitions.
 * </li>
 * <li>
 * Upon constructing this <code>GraphPartitionManager</code>, it assumes
 * that all graph elements are visible. Handling hidden graph elements is undefined.
 * </li>
 * <li>
 * To reset the graph to its "all-visible" state, call <code>unhideAll()</code>.
 * </li>
 *
 * @see y.base.DataProvider
 * @see y.base.Graph
 */
public class GraphPartitionManager {
    private Graph graph;
    private List hiddenEdges;
    private List hiddenNodes;
    private boolean hiding = true;
    private DataProvider dataProvider;
    private Map partitionMap;
    private static final Object NULL_KEY = new Object();

    /**
     * Constructs a new <code>GraphPartitionManager</code> for a <b>visible</b>
     * graph.
     *
     * @param graph the graph containing partitioned elements.
     * @param dp    a <code>DataProvider</code> that associates a key with a node.
     *              For that node, the partition of that key will be determined,
     *              i.e. all nodes with identical keys.
     *              Note that exactly the edges and nodes are associated with partitions
     *              as specified w.r.t. <code>initPartitions()</code>.
     * @see #initPartitions
     * @see y.base.DataProvider
     */
    public GraphPartitionManager(Graph graph, DataProvider dp) {
        this.graph = graph;
        this.hiddenEdges = new ArrayList(graph.E());
        this.hiddenNodes = new ArrayList(graph.N());
        initPartitions(dp);
    }

    /**
     * Returns the graph associated with this <code>GraphPartitionManager</code>.
     */
    public Graph getGraph() {
        return graph;
    }

    /**
     * Enables or disables firing of graph events.
     * If enabled, graph elements are removed from and re-inserted into the
     * graph. If disabled, the hiding mechanism of the underlying graph
     * (<code>hide()</code> and <code>unhide()</code>) is used instead.
     * The default value is false.
     *
     * @param isEnabled boolean
     */
    public void setFireGraphEventsEnabled(boolean isEnabled) {
        hiding = !isEnabled;
    }

    /**
     * Returns whether firing of graph events is enabled or not.
     *
     * @return <code>true</code> when the graph event mechanism is enabled,
     * otherwise <code>false</code>.
     * @see #setFireGraphEventsEnabled
     */
    public boolean isFireGraphEventsEnabled() {
        return !hiding;
    }

    /**
     * Hides all nodes in the graph.
     */
    public void hideAll() {
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            hide(nc.node());
        }
    }

    /**
     * Hides all edges in the graph.
     */
    public void hideEdges() {
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            hide(ec.edge());
        }
    }

    /**
     * Hides all self-loops in the graph.
     */
    public void hideSelfLoops() {
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            if (ec.edge().isSelfLoop()) {
                hide(ec.edge());
            }
        }
    }

    /**
     * Simplifies the graph by hiding selfloops and duplicate edges
     * (delegates <code>hideSelfLoops()</code> and <code>hideMultipleEdges()</code>)
     */
    public void simplifyGraph() {
        hideSelfLoops();
        hideMultipleEdges();
    }

    /**
     * Hides all multiple edges in the graph.
     * <br>
     * This method ensures that for each pair of nodes only one edge is visible
     * afterwards. If there are multiple edges in the graph between a pair of
     * nodes this method will hide every edge but one.
     */
    public void hideMultipleEdges() {
        NodeMap map = graph.createNodeMap();
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            Node node = nc.node();
            for (EdgeCursor ec = node.edges(); ec.ok(); ec.next()) {
                Edge e = ec.edge();
                Node opposite = e.opposite(node);
                Edge e2 = (Edge) map.get(opposite);
                if (e2 != e) {
                    if (e2 == null) {
                        map.set(opposite, e);
                    } else {
                        hide(e);
                    }
                }
            }
            // clean map
            for (EdgeCursor ec = node.edges(); ec.ok(); ec.next()) {
                map.set(ec.edge().opposite(node), null);
            }
        }
        graph.disposeNodeMap(map);
    }

    /**
     * Unhides all previously hidden graph elements associated with this manager.
     */
    public void unhideAll() {
        unhideNodes();
        unhideEdges();
    }

    /**
     * Unhides all previously hidden nodes that are associated with this manager.
     */
    public void unhideNodes() {
        for (int i = hiddenNodes.size() - 1; i >= 0; i--) {
            Node n = (Node) hiddenNodes.get(i);
            if (!graph.contains(n)) {
                unhide(n);
            }
        }
        hiddenNodes.clear();
    }

    /**
     * Unhides all previously hidden edges that are associated with this manager.
     */
    public void unhideEdges() {
        for (int i = hiddenEdges.size() - 1; i >= 0; i--) {
            Edge e = (Edge) hiddenEdges.get(i);
            // edges still contained in the graph need no unhiding
            if (!graph.contains(e)) {
                unhide(e);
            }
        }
        hiddenEdges.clear();

    }

    /**
     * Calls <code>hide(Edge)</code> for all edges in a {@link y.base.EdgeList}.
     */
    public void hide(EdgeList edges) {
        for (ListCell lc = edges.firstCell(); lc != null; lc = lc.succ()) {
            hide((Edge) lc.getInfo());
        }
    }

    /**
     * Calls <code>hide(Node)</code> for all nodes in a {@link y.base.NodeList}.
     */
    public void hide(NodeList nodes) {
        for (ListCell lc = nodes.firstCell(); lc != null; lc = lc.succ()) {
            hide((Node) lc.getInfo());
        }
    }

    /**
     * Calls <code>hide(Edge)</code> for all edges referred to by <code>edges</code>.
     */
    public void hide(EdgeCursor edges) {
        while (edges.ok()) {
            hide(edges.edge());
            edges.next();
        }
    }

    /**
     * Calls <code>hide(Node)</code> for all nodes referred to by <code>nodes</code>.
     */
    public void hide(NodeCursor nodes) {
        while (nodes.ok()) {
            hide(nodes.node());
            nodes.next();
        }
    }

    /**
     * Calls <code>hide(Node)</code> or<code>hide(Edge)</code> for all
     * nodes or edges referred to by <code>cursor</code>.
     *
     * @throws ClassCastException if an element referred to by <code>cursor</code>
     *                            is neither a node nor an edge.
     */
    public void hide(YCursor cursor) {
        while (cursor.ok()) {
            Object o = cursor.current();
            if (o instanceof Node) {
                hide((Node) o);
            } else if (o instanceof Edge) {
                hide((Edge) o);
            } else {
                throw new ClassCastException("Node or Edge expected");
            }
            cursor.next();
        }
    }

    /**
     * Hides a node and all edges currently adjacent to that node.
     */
    public void hide(Node v) {
        if (!graph.contains(v)) {
            return;
        }

        // hide adjacent edges
        for (Edge e = v.firstInEdge(); e != null; ) {
            Edge outOfSight = e;
            e = e.nextInEdge();
            hiddenEdges.add(outOfSight);
            if (hiding) {
                graph.hide(outOfSight);
            } else {
                graph.removeEdge(outOfSight);
            }
        }
        for (Edge e = v.firstOutEdge(); e != null; ) {
            Edge outOfSight = e;
            e = e.nextOutEdge();
            hiddenEdges.add(outOfSight);
            if (hiding) {
                graph.hide(outOfSight);
            } else {
                graph.removeEdge(outOfSight);
            }
        }

        hiddenNodes.add(v);
        if (hiding) {
            graph.hide(v);
        } else {
            graph.removeNode(v);
        }
    }

    /**
     * Hides an edge.
     */
    public void hide(Edge e) {
        if (!graph.contains(e)) {
            return;
        }
        hiddenEdges.add(e);
        if (hiding) {
            graph.hide(e);
        } else {
            graph.removeEdge(e);
        }
    }

    /**
     * Unhides an edge.
     */
    protected void unhide(Edge e) {
        if (hiding) {
            graph.unhide(e);
        } else {
            graph.reInsertEdge(e);
        }
    }

    /**
     * Unhides a node.
     */
    protected void unhide(Node v) {
        if (hiding) {
            graph.unhide(v);
        } else {
            graph.reInsertNode(v);
        }
    }

    /**
     * Hides all nodes of the partition associated with a key object,
     * together with their adjacent edges.
     *
     * @param key a key by which the partition will be known.
     * @see #displayPartition
     * @see #initPartitions
     */
    public void hidePartition(Object key) {
        PartitionData pd = (PartitionData) this.partitionMap.get((key == null) ? NULL_KEY : key);
        if (pd != null) {
            for (int i = pd.nodes.size() - 1; i >= 0; i--) {
                hide((Node) pd.nodes.get(i));
            }
        }
    }

    /**
     * Reverts <code>hidePartition()</code>.
     */
    public void unhidePartition(Object key) {
        PartitionData pd = (PartitionData) this.partitionMap.get((key == null) ? NULL_KEY : key);
        if (pd != null) {
            // show all nodes
            for (int i = pd.nodes.size() - 1; i >= 0; i--) {
                Node n = (Node) pd.nodes.get(i);
                if (!graph.contains(n)) {
                    unhide(n);
                }
            }
            // show all internal edges
            for (int i = pd.internalEdges.size() - 1; i >= 0; i--) {
                Edge e = (Edge) pd.internalEdges.get(i);
                if (!graph.contains(e)) {
                    unhide(e);
                }
            }
            // show all boundary edges where both endpoints are shown
            for (int i = pd.boundaryEdges.size() - 1; i >= 0; i--) {
                Edge e = (Edge) pd.boundaryEdges.get(i);
                // if there is an endpoint missing, ignore the edge
                if (graph.contains(e.source()) && graph.contains(e.target()) && !graph.contains(e)) {
                    unhide(e);
                }
            }
        }
    }

    /**
     * Shows the partition associated with a key object, and hides all
     * remaining elements, except those associated with the key object.
     */
    public void displayPartition(Object key) {
        // hide all
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            Node n = nc.node();
            Object nodeKey = this.dataProvider.get(n);
            if (key != nodeKey && // key is not the partition of the node or
                    (key == null || !key.equals(nodeKey))) { // unequal to it
                hide(n);
            }
        }
        // show the given partition.
        PartitionData pd = (PartitionData) this.partitionMap.get((key == null) ? NULL_KEY : key);
        if (pd != null) {
            for (int i = pd.nodes.size() - 1; i >= 0; i--) {
                Node n = (Node) pd.nodes.get(i);
                if (!graph.contains(n)) {
                    unhide(n);
                }
            }
            for (int i = pd.internalEdges.size() - 1; i >= 0; i--) {
                Edge e = (Edge) pd.internalEdges.get(i);
                if (!graph.contains(e)) {
                    unhide(e);
                }
            }
        }
    }

    /**
     * Assigns the specified <code>DataProvider</code> dp, that maps each node
     * to a partition, and initializes the partitions from this provider.
     *
     * @param dp the data provider that maps a node to the key of the
     *           partition that the node belongs to.
     */
    public void initPartitions(DataProvider dp) {
        this.partitionMap = new HashMap();
        this.dataProvider = dp;
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            Node node = nc.node();
            Object key = this.dataProvider.get(node);
            PartitionData pd = (PartitionData) this.partitionMap.get((key == null) ? NULL_KEY : key);
            if (pd == null) {
                pd = new PartitionData();
                this.partitionMap.put((key == null) ? NULL_KEY : key, pd);
            }
            pd.nodes.add(node);
            for (Edge e = node.firstInEdge(); e != null; e = e.nextInEdge()) {
                Object opkey = this.dataProvider.get(e.source());
                if (opkey != key && // the other key is not key or
                        (opkey == null || !opkey.equals(key))) { // unequal to key
                    pd.boundaryEdges.add(e);
                }
            }
            for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                Object opkey = this.dataProvider.get(e.target());
                if (opkey != key && // the other key is not key or
                        (opkey == null || !opkey.equals(key))) { // unequal to key
                    pd.boundaryEdges.add(e);
                } else {
                    pd.internalEdges.add(e);
                }
            }
        }
    }

    /**
     * Helper class for keeping track of graph partitions.
     */
    final static class PartitionData {
        List nodes = new ArrayList(32);
        List internalEdges = new ArrayList(32);
        List boundaryEdges = new ArrayList(16);

        public PartitionData() {
        }
    }
}
