package y.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;

/**
 * Hides elements of a graph and remembers them, so that {@link #unhideAll()} brings back
 * exactly those, nodes before edges.
 */
public class GraphHider {
    private final Graph graph;
    private final List hiddenNodes = new ArrayList();
    private final List hiddenEdges = new ArrayList();

    public GraphHider(Graph graph) {
        this.graph = graph;
    }

    /** Hides the node and the edges at it. */
    public void hide(Node v) {
        if (graph.contains(v)) {
            for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
                hide(ec.edge());
            }
            graph.hide(v);
            hiddenNodes.add(v);
        }
    }

    public void hide(Edge e) {
        if (graph.contains(e)) {
            graph.hide(e);
            hiddenEdges.add(e);
        }
    }

    /** Hides the nodes of the list and the edges at them. */
    public void hide(NodeList nodes) {
        for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
            hide(nc.node());
        }
    }

    /** Hides every element of the graph. */
    public void hideAll() {
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            hide(nc.node());
        }
    }

    /** Brings back the elements hidden by this hider that are not back yet, and forgets them. */
    public void unhideAll() {
        for (Iterator it = hiddenNodes.iterator(); it.hasNext();) {
            Node v = (Node) it.next();
            if (v.getGraph() == null) {
                graph.unhide(v);
            }
        }
        for (Iterator it = hiddenEdges.iterator(); it.hasNext();) {
            Edge e = (Edge) it.next();
            if (e.getGraph() == null) {
                graph.unhide(e);
            }
        }
        hiddenNodes.clear();
        hiddenEdges.clear();
    }

    /** Brings back the given edges and their hidden end nodes. */
    public static void unhideSubgraph(Graph graph, EdgeCursor ec) {
        for (; ec.ok(); ec.next()) {
            Edge e = ec.edge();
            if (e.source().getGraph() == null) {
                graph.unhide(e.source());
            }
            if (e.target().getGraph() == null) {
                graph.unhide(e.target());
            }
            if (e.getGraph() == null) {
                graph.unhide(e);
            }
        }
    }
}
