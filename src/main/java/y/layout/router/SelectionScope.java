package y.layout.router;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.util.DataProviderAdapter;

class
    SelectionScope
{
    private LayoutGraph graph;
    private OrthogonalEdgeRouter router;
    private byte sphereOfAction;

    // temporary storage of user-defined edge selection
    private DataProvider savedDataProvider;
    private EdgeMap selectionEdges;

    /**
     * Creates a new <tt>SelectionScope</tt> instance storing the necessary
     * information.
     * @param graph the layout graph
     * @param router the router stage
     */
    public SelectionScope(LayoutGraph graph, OrthogonalEdgeRouter router)
    {
        this.graph = graph;
        this.router = router;
    }

    EdgeMap getSelectionEdges()
    {
        return selectionEdges;
    }

    /**
     * Checks if the router's sphere of action specification matches the
     * existing selection providers. For sphere of action <code>4</code>
     * it expects a node DataProvider under the key {@link Layouter#SELECTED_NODES}. For
     * sphere of action <code>2</code> it expects an edge DataProvider under
     * the key {@link Layouter#SELECTED_EDGES}.
     */
    public void checkSelectionProvider()
    {
        if (router.getSphereOfAction() == 2)
        {
            if (graph.getDataProvider(Layouter.SELECTED_EDGES) == null)
                throw new IllegalStateException("No DataProvider "+
                    Layouter.SELECTED_EDGES+" registered with graph!");
        }
        else if (router.getSphereOfAction() == 4)
        {
            if (graph.getDataProvider(Layouter.SELECTED_NODES) == null)
                throw new IllegalStateException("No DataProvider "+
                    Layouter.SELECTED_NODES+" registered with graph!");
        }
    }

    /**
     * Applies the temporary selection via {@link SelectionScope#applyTemporarySelection}
     * and copies the resulting edge selection into an {@link EdgeMap} registered under
     * the key {@link Layouter#SELECTED_EDGES}.
     * @see SelectionScope#applyTemporarySelection
     */
    public void materializeSelection()
    {
        applyTemporarySelection();

        DataProvider tempScope = graph.getDataProvider(Layouter.SELECTED_EDGES);
        if (tempScope != null)
        {
            selectionEdges = graph.createEdgeMap();
            // copy the current edge selection
            for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
                selectionEdges.setBool(ec.edge(), tempScope.getBool(ec.edge()));
            graph.addDataProvider(Layouter.SELECTED_EDGES, selectionEdges);
        }
    }
    /**
     * Sets the router's sphere of action to <code>2</code> (selected edges) and
     * registers a temporary edge selection under the key {@link Layouter#SELECTED_EDGES}:
     * if the original sphere of action was <code>0</code> all edges are selected,
     * if it was <code>4</code> all edges at a selected node are selected (all edges,
     * if there is no node selection).
     */
    public void applyTemporarySelection()
    {
        sphereOfAction = router.getSphereOfAction();
        router.setSphereOfAction((byte) 2);
        savedDataProvider = graph.getDataProvider(Layouter.SELECTED_EDGES);

        final DataProvider selectedNodesDP = graph.getDataProvider(Layouter.SELECTED_NODES);

        DataProviderAdapter makeAllSelected = null;
        if (sphereOfAction == 0)
        {
            makeAllSelected = new DataProviderAdapter()
            {
                public boolean getBool(Object dataHolder)
                {
                    return true;
                }
            };
        }
        else if (sphereOfAction == 4)
        {
            makeAllSelected = new DataProviderAdapter()
            {
                public boolean getBool(Object dataHolder)
                {
                    Edge e = (Edge)dataHolder;
                    if (selectedNodesDP == null) return true;
                    return selectedNodesDP.getBool(e.source()) || selectedNodesDP.getBool(e.target());
                }
            };
        }

        if (makeAllSelected != null)
        {
            router.setSphereOfAction((byte) 2);
            graph.addDataProvider(Layouter.SELECTED_EDGES, makeAllSelected);
        }
    }

    /**
     * Restores the original edge selection data provider and sphere of action, if
     * they have been changed by {@link SelectionScope#applyTemporarySelection} or
     * {@link SelectionScope#materializeSelection}, and
     * disposes the materialized selection map.
     */
    public void restore()
    {
        if (sphereOfAction != 2 || selectionEdges != null)
        {
            if (savedDataProvider != null)
                graph.addDataProvider(Layouter.SELECTED_EDGES, savedDataProvider);
            else
                graph.removeDataProvider(Layouter.SELECTED_EDGES);
            // restore sphere of action
            router.setSphereOfAction(sphereOfAction);
        }
        if (selectionEdges != null)
            graph.disposeEdgeMap(selectionEdges);
    }
}
