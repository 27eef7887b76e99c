package y.layout.router;

import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.Set;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.layout.AbstractLayoutStage;
import y.layout.LayoutGraph;
import y.layout.LayoutStage;
import y.layout.LayoutTool;
import y.layout.Layouter;
import y.layout.NodeLayout;
import y.util.GraphHider;

/**
 * A stage that restricts routing to the region around the selected elements of an
 * {@link y.layout.router.OrthogonalEdgeRouter} found in the core layouter chain,
 * according to its {@link y.layout.router.OrthogonalEdgeRouter#setSphereOfAction
 * sphere of action}. Elements outside of this region are hidden during layout.
 */
public class
    ReducedSphereOfActionStage
    extends AbstractLayoutStage
{
    private int activationThreshold = 200;

    /**
     * Instantiates a new <tt>ReducedSphereOfActionStage</tt> with the specified
     * {@link Layouter} as its core layouter.
     * @param coreLayouter the Layouter that does the actual layout work.
     */
    public ReducedSphereOfActionStage(Layouter coreLayouter)
    {
        setCoreLayouter(coreLayouter);
    }

    /**
     * Returns <code>true</code> if the core layouter can process the specified
     * graph; <code>false</code> otherwise.
     * @param graph the input graph.
     * @return <code>true</code> if the core layouter can process the specified
     * graph; <code>false</code> otherwise.
     */
    public boolean canLayout(LayoutGraph graph)
    {
        return getCoreLayouter().canLayout(graph);
    }

    public void doLayout(LayoutGraph graph)
    {
        OrthogonalEdgeRouter router = findOrthogonalRouter();
        if (router == null)
            throw new IllegalStateException("No OrthogonalEdgeRouter in coreLayouter");

        if (! isActivated(graph, router))
            getCoreLayouter().doLayout(graph);
        else
        {
            NodeList keepNodes = new NodeList();
            if (router.getSphereOfAction() == 4)
            {
                // collect the selected nodes and their neighbors
                DataProvider critNodes = graph.getDataProvider(Layouter.SELECTED_NODES);
                if (critNodes != null)
                {
                    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
                    {
                        if (critNodes.getBool(nc.node()))
                        {
                            keepNodes.add(nc.node());
                            NodeCursor neighbors = nc.node().neighbors();
                            while (neighbors.ok())
                            {
                                keepNodes.add(neighbors.node());
                                neighbors.next();
                            }
                        }
                    }
                }
            }
            else if (router.getSphereOfAction() == 2)
            {
                DataProvider selectedEdges = graph.getDataProvider(Layouter.SELECTED_EDGES);
                if (selectedEdges != null)
                {
                    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
                        if (selectedEdges.getBool(ec.edge()))
                        {
                            keepNodes.add(ec.edge().source());
                            keepNodes.add(ec.edge().target());
                        }
                }
            }

            Rectangle2D scopeOfUpdate = LayoutTool.getBoundingBox(graph, keepNodes.nodes());
            double epsilon = Math.max(5*router.getMinimumDistance(), 50);
            scopeOfUpdate.setFrame(scopeOfUpdate.getX()-epsilon, scopeOfUpdate.getY()-epsilon,
                scopeOfUpdate.getWidth()+2*epsilon, scopeOfUpdate.getHeight()+2*epsilon);

            // hide elements outside of the scope of influence
            GraphHider graphHider = new GraphHider(graph);
            Set nodesOfInterest = new HashSet(); // for efficient node lookup
            for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
            {
                Edge e = ec.edge();
                if (LayoutTool.pathIntersectsRect(graph, e, scopeOfUpdate))
                {
                    // keep the end nodes of edges passing through the scope
                    nodesOfInterest.add(e.source());
                    nodesOfInterest.add(e.target());
                } else
                    graphHider.hide(e);
            }

            for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
            {
                Node current = nc.node();
                NodeLayout lay = graph.getLayout(current);
                if (! scopeOfUpdate.intersects(lay.getX(), lay.getY(), lay.getWidth(), lay.getHeight())
                    && ! nodesOfInterest.contains(current))
                graphHider.hide(current);
            }

            // construct close-range borders
            Node west = graph.createNode();
            graph.setSize(west, 10, 20+scopeOfUpdate.getHeight());
            graph.setLocation(west, scopeOfUpdate.getX()-10, scopeOfUpdate.getY()-10);
            Node east = graph.createNode();
            graph.setSize(east, 10, 20+scopeOfUpdate.getHeight());
            graph.setLocation(east, scopeOfUpdate.getX()+scopeOfUpdate.getWidth(), scopeOfUpdate.getY()-10);
            Node north = graph.createNode();
            graph.setSize(north, 20+scopeOfUpdate.getWidth(), 10);
            graph.setLocation(north, scopeOfUpdate.getX()-10, scopeOfUpdate.getY()-10);
            Node south = graph.createNode();
            graph.setSize(south, 20+scopeOfUpdate.getWidth(), 10);
            graph.setLocation(south, scopeOfUpdate.getX()-10, scopeOfUpdate.getY()+scopeOfUpdate.getHeight());

            try
            {
                getCoreLayouter().doLayout(graph);
            }
            finally
            {
                // remove boundary nodes
                graph.removeNode(west);
                graph.removeNode(east);
                graph.removeNode(north);
                graph.removeNode(south);

                // restore previously hidden elements
                graphHider.unhideAll();
            }

        }
    }

    public void setActivationThreshold(int activationThreshold)
    {
        this.activationThreshold = activationThreshold;
    }
    public int getActivationThreshold()
    {
        return activationThreshold;
    }



    OrthogonalEdgeRouter findOrthogonalRouter()
    {
        Layouter current = getCoreLayouter();
        while (current instanceof LayoutStage)
        {
            if (current instanceof OrthogonalEdgeRouter)
                return (OrthogonalEdgeRouter)current;
            current = ((LayoutStage)current).getCoreLayouter();
        }
        return null;
    }

    boolean isActivated(LayoutGraph graph, OrthogonalEdgeRouter router)
    {
        if (router.getSphereOfAction() == 0)
            return false;
        if (graph.N() + graph.E() < getActivationThreshold())
            return false;
        return true;
    }

}
