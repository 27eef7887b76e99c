package y.layout.router;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YCursor;
import y.geom.YPoint;
import y.layout.AbstractLayoutStage;
import y.layout.LayoutGraph;
import y.layout.LayoutStage;
import y.layout.LayoutTool;
import y.layout.Layouter;
import y.layout.NodeLayout;
import y.util.D;
import y.util.DataProviders;
import y.util.GraphHider;
import y.util.GraphPartitionManager;
import y.util.Maps;

/**
 * <tt>PatchRouterStage</tt> partitions a {@link LayoutGraph} into patches and uses an
 * {@link y.layout.router.OrthogonalEdgeRouter} found in its core layouter chain to
 * first route the edges between different patches and then the edges of each
 * patch separately.
 */
public class
    PatchRouterStage
    extends AbstractLayoutStage
{
    private static boolean debugEnabled = false;

    private int activationThreshold = 1000;


    /**
     * Instantiates a new <tt>PatchRouterStage</tt> with the specified
     * {@link y.layout.Layouter} as its core layouter.
     * @param coreLayouter the Layouter that does the actual layout work.
     */
    public PatchRouterStage( Layouter coreLayouter )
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
    public boolean canLayout( LayoutGraph graph )
    {
        return getCoreLayouter().canLayout(graph);
    }
    public void setActivationThreshold(int activationThreshold)
    {
        this.activationThreshold = activationThreshold;
    }
    public int getActivationThreshold()
    {
        return activationThreshold;
    }

    public void doLayout(LayoutGraph graph)
    {
        boolean debug = debugEnabled;
        OrthogonalEdgeRouter router = findOrthogonalRouter();
        if (router == null)
            throw new IllegalStateException("No OrthogonalEdgeRouter in coreLayouter");

        if (! isActivated(graph, router))
        {
            getCoreLayouter().doLayout(graph);
            return;
        }

        NodeMap nodePartition = graph.createNodeMap();
        // now find a suitable partition tiling
        int minPartitionSize = Math.max(Math.min(getActivationThreshold()/4, 200), 1);
        int maxPartitionSize = Math.max(minPartitionSize, 2000);
        int minTileCount = Integer.MAX_VALUE;

        // find partition size that minimizes the number of tiles
        int bestPartitionSize = minPartitionSize;
        for (int partitionSize = minPartitionSize;
             partitionSize <= maxPartitionSize;
             partitionSize *= 2)
        {
            if (debug)
                D.bug("problemSize = "+partitionSize);
            // partition the graph
            int partitions = computePartitions(graph, nodePartition, partitionSize);
            int averagePartitionSize = graph.N()/partitions;
            Set tiles = findBestTiles(graph, nodePartition);

            if (tiles.size() < minTileCount && averagePartitionSize < minTileCount)
            {
                minTileCount = tiles.size();
                bestPartitionSize = partitionSize;
            }

        }

        int partitions = computePartitions(graph, nodePartition, bestPartitionSize);
        Set tiles = findBestTiles(graph, nodePartition);
        NodeMap nodeCrossing = graph.createNodeMap();
        EdgeMap edgeCrossing = graph.createEdgeMap();
        EdgeList crossingEdges = new EdgeList();
        NodeList crossingNodes = new NodeList();
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
        {
            Edge e = ec.edge();
            if (nodePartition.getInt(e.source()) != nodePartition.getInt(e.target()))
            {
                edgeCrossing.setBool(e, true);
                crossingEdges.add(e);
                nodeCrossing.setBool(e.source(), true);
                nodeCrossing.setBool(e.target(), true);
            }
        }

        // hide all non-crossing (i.e. partition interior) elements
        GraphHider edgeHider = new GraphHider(graph);
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
            if (!edgeCrossing.getBool(ec.edge()))
                edgeHider.hide(ec.edge());
        GraphHider nodeHider = new GraphHider(graph);
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
            if (!nodeCrossing.getBool(nc.node()))
                nodeHider.hide(nc.node());


        // create tile nodes for bounding crossing edges
        List tileNodes = new ArrayList(tiles.size());
        for (Iterator it = tiles.iterator(); it.hasNext();)
        {
            Rectangle2D tile = (Rectangle2D)it.next();
            Node tileNode = graph.createNode();
            tileNodes.add(tileNode);
            graph.setSize(tileNode, tile.getWidth(), tile.getHeight());
            graph.setLocation(tileNode, tile.getX(), tile.getY());
        }

        // now layout the long edge graph
        if (debug)
            D.bug("long edge graph: N="+graph.N()+ "  E="+graph.E());
        getCoreLayouter().doLayout(graph);

        // remove the tile nodes
        for (Iterator it = tileNodes.iterator(); it.hasNext();)
            graph.removeNode((Node)it.next());

        // layout the patches separately
        nodeHider.unhideAll();
        edgeHider.unhideAll();
        byte sphere = router.getSphereOfAction();
        DataProvider selectedEdges = graph.getDataProvider(Layouter.SELECTED_EDGES);
        // route only the edges selected under Layouter.SELECTED_EDGES
        router.setSphereOfAction((byte) 2);
        // protect long edges from re-routing
        graph.addDataProvider(Layouter.SELECTED_EDGES,
            DataProviders.createNegatedDataProvider(edgeCrossing));

        // hide all partitions
        GraphPartitionManager partitionManager = new GraphPartitionManager(graph, nodePartition);
        partitionManager.hideAll();
        // route the patches
        NodeList nl = new NodeList();
        EdgeList el = new EdgeList();
        for (int j = 0; j < partitions; j++)
        {
            Integer part = new Integer(j);
            partitionManager.unhidePartition(part);
            unhideCrossingEdges(el, nl, crossingEdges, graph);
            if (debug)
                D.bug("patch graph "+j+": N="+graph.N()+ "  E="+graph.E());
            getCoreLayouter().doLayout(graph);
            hideTemporaryElements(el, nl, graph);
            partitionManager.hidePartition(part);
        }
        partitionManager.unhideAll();

        // restore selection
        if (selectedEdges != null)
            graph.addDataProvider(Layouter.SELECTED_EDGES, selectedEdges);
        else
            graph.removeDataProvider(Layouter.SELECTED_EDGES);
        router.setSphereOfAction(sphere);
        graph.disposeEdgeMap(edgeCrossing);
        graph.disposeNodeMap(nodeCrossing);
        graph.disposeNodeMap(nodePartition);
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

    /**
     * Hides elements that were previously temporarily shown via
     * {@link PatchRouterStage#unhideCrossingEdges}. All edges are hidden first before <em>any</em>
     * node can be hidden.
     * @param edges list of edges that were shown temporarily
     * @param nodes list of nodes that were shown temporarily
     * @param graph the layout graph
     */
    void hideTemporaryElements(EdgeList edges, NodeList nodes, LayoutGraph graph)
    {
        while (!edges.isEmpty())
            graph.hide(edges.popEdge());
        while (!nodes.isEmpty())
            graph.hide(nodes.popNode());
    }

    /**
     * Temporarily unhides elements of the interconnecting graph for the local part
     * of the currently drawn partition. <em>Crossing edges</em> are those edges whose
     * end-points lie in different partitions.
     *
     * @param unhiddenEdges output parameter for the list of currently shown (crossing) edges
     * @param unhiddenNodes output parameter for the list of currently shown (crossing) nodes
     * @param crossingEdges the list of all edges whose end-points lie in different partitions
     * @param graph the layout graph
     */
    void unhideCrossingEdges(
        EdgeList unhiddenEdges,
        NodeList unhiddenNodes,
        EdgeList crossingEdges,
        LayoutGraph graph)
    {
        Rectangle2D partBB = new Rectangle2D.Double();
        unhiddenEdges.clear();
        unhiddenNodes.clear();
        Rectangle2D graphBB = LayoutTool.getBoundingBox(graph, graph.nodes());
        graphBB.setFrame(
            graphBB.getX()-10, graphBB.getY()-10,
            graphBB.getWidth()+20, graphBB.getHeight()+20);

        for (EdgeCursor ec = crossingEdges.edges(); ec.ok(); ec.next())
        {
            Edge e = ec.edge();

            // unhide crossing edge, if one of its path points lies in the currently drawn partition
            YCursor polyCursor = graph.getPathList(e).cursor();
            while (polyCursor.ok())
            {
                YPoint current = (YPoint)polyCursor.current();
                if (graphBB.contains(current.x, current.y))
                {
                    unhiddenEdges.add(e);
                    if (e.source().getGraph() == null)
                    {
                        graph.unhide(e.source());
                        unhiddenNodes.add(e.source());
                    }
                    if (e.target().getGraph() == null)
                    {
                        graph.unhide(e.target());
                        unhiddenNodes.add(e.target());
                    }
                    graph.unhide(e);
                    break;
                }
                polyCursor.next();
            }

            // unhide crossing edge's end-points, if they lie in the currently drawn partition
            NodeLayout lay = graph.getLayout(e.source());
            partBB.setFrame(lay.getX(), lay.getY(), lay.getWidth(), lay.getHeight());
            if (e.source().getGraph() == null && graphBB.intersects(partBB))
            {
                graph.unhide(e.source());
                unhiddenNodes.add(e.source());
            }
            lay = graph.getLayout(e.target());
            partBB.setFrame(lay.getX(), lay.getY(), lay.getWidth(), lay.getHeight());
            if (e.target().getGraph() == null && graphBB.intersects(partBB))
            {
                graph.unhide(e.target());
                unhiddenNodes.add(e.target());
            }

        }
    }

    /**
     * Partitions the nodes of the input graph into patches by recursive splits
     * along alternating axes.
     * <p>
     * The current implementation creates patches with at most <em>maxSize</em> nodes.
     * @param graph the layout graph
     * @param nodePartition output parameter that receives the partition numbers in
     * the range [0,<em>k</em>)
     * @param maxSize the upper bound for patches sizes
     * @return the number <em>k</em> of patches computed
     */
    int computePartitions(LayoutGraph graph,
        NodeMap nodePartition, int maxSize)
    {
        Node[] allNodes = graph.getNodeArray();
        Comparator cmpX = new CoordinateComparator(graph, true);
        Comparator cmpY = new CoordinateComparator(graph, false);
        // perform recursive splits along alternating axes
        int count = splitRecursive(nodePartition,
            maxSize, allNodes,
            0, allNodes.length,
            cmpX, cmpY,
            true, 0);

        return count;
    }

    /**
     * Splits a part of an array containing node references into halves.
     * In each split step, the node references in the currently considered  section
     * of the array are sorted using the specified comparator.
     *
     * @param nodePartition refreshed recursively, output parameter that receives the
     *        partition numbers of the nodes
     * @param maxSize the maximum size a patch is allowed to have
     * @param allNodes the array to be split
     * @param fromIndex the lowest(incl.) valid array index to be considered for splitting
     * @param toIndex the first(excl.) array index that is considered to be <em>invalid</em>
     *                    for the split
     * @param cmpX a comparator for doing x-split
     * @param cmpY a comparator for doing y-split
     * @param xSplit if <tt>true</tt> considers an x-split, otherwise an y-split
     * @param partCount the initial part count
     * @return the resulting part count
     */
    int splitRecursive(NodeMap nodePartition, int maxSize,
        Node[] allNodes, int fromIndex, int toIndex,
        Comparator cmpX, Comparator cmpY, boolean xSplit, int partCount)
    {
        // partition the specified nodes or split them recursively
        int partSize = toIndex-fromIndex-1;
        if (partSize < maxSize )
        {
            // number each node with the number of the next free part
            for (int k = fromIndex; k < toIndex; k++)
                nodePartition.setInt(allNodes[k], partCount);
            partCount++;
        } else {
            // sort along the current split axis
            Arrays.sort(allNodes, fromIndex, toIndex,
                xSplit ? cmpX : cmpY);
            // split into parts heuristically
            int lastCount = splitRecursive(nodePartition, maxSize,
                allNodes, fromIndex, fromIndex+(partSize+1)/2,
                cmpX, cmpY, !xSplit, partCount);
            partCount = splitRecursive(nodePartition, maxSize,
                allNodes, fromIndex+(partSize+1)/2, toIndex,
                cmpX, cmpY, !xSplit, lastCount);
        }
        return partCount;
    }

    /**
     * Computes an estimate for the average node size <em>in the input graph</em>.
     * @param graph the input graph
     * @return the average node size
     */
    double averageNodeSize(LayoutGraph graph)
    {
        double avg = 0;
        if (graph.isEmpty()) return 0;

        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
            avg += graph.getWidth(nc.node())
            +graph.getHeight(nc.node());
        avg /= (graph.N()*2.0);
        return avg;
    }

    /**
     * Constructs a set of tiles that covers all <em>long edges</em> in the input graph.
     * Long edges are defined as those that connect nodes belonging to different patches.
     * Several tile dimensions derived from the average node size are tried and the one
     * yielding the fewest tiles is used.
     *
     * @param graph the layout graph
     * @param nodePartition the patch number of all nodes in the input graph
     * @return a reduced set of tiles that cover <em>long edges</em> in the input graph
     */
    Set findBestTiles(LayoutGraph graph, DataProvider nodePartition)
    {
        double avgNodeSize = averageNodeSize(graph);

        NodeMap crossing = Maps.createIndexNodeMap(new boolean[graph.N()]);
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
        {
            Edge e = ec.edge();
            if (nodePartition.getInt(e.source())
                != nodePartition.getInt(e.target()))
            {
                crossing.setBool(e.source(), true);
                crossing.setBool(e.target(), true);
            }
        }

        // analyze different tile dimensions
        Set best = buildTiles(graph, crossing, avgNodeSize);
        if (debugEnabled)
            D.bug("tileDim = "+avgNodeSize+"   tileCount = "+best.size());
        int minTiles = best.size();
        double minTileDim = avgNodeSize;

        double tileDim = avgNodeSize/2.0;
        while (tileDim > 10)
        {
            Set tiles = buildTiles(graph, crossing, tileDim);
            if (debugEnabled)
                D.bug("tileDim = "+tileDim+"   tileCount = "+tiles.size());
            if (tiles.size() < minTiles)
            {
                minTiles = tiles.size();
                minTileDim = tileDim;
            }
            tileDim /= 2.0;
        }

        tileDim = avgNodeSize*2.0;
        while (tileDim < 1000)
        {
            Set tiles = buildTiles(graph, crossing, tileDim);
            if (debugEnabled)
                D.bug("tileDim = "+tileDim+"   tileCount = "+tiles.size());
            if (tiles.size() < minTiles)
            {
                minTiles = tiles.size();
                minTileDim = tileDim;
            }
            tileDim *= 2.0;
        }

        // build best tile set
        best = buildTiles(graph, crossing, minTileDim);
        return best;
    }

    /**
     * A naive grid-based tiling algorithm to identify regions that cover all long edges
     * in the input graph. First, all grid cells covered by crossing nodes are marked as
     * occupied. Next, for each other node the grid cells it covers are added as tiles;
     * as soon as one of these cells is occupied, the node's own bounds are added as a tile
     * and no further cells of that node are considered.
     * Finally, adjacent tiles are merged:<br>
     * <ul>
     * <li>merge horizontally adjacent tiles in the same row
     * <li>merge vertically adjacent tiles of equal horizontal extent
     * </ul>
     *
     * @param graph the input graph
     * @param crossing the set of crossing nodes
     * @param tileSize the size of a single grid cell
     * @return a set of tiles covering <em>long edges</em>
     */
    Set buildTiles(LayoutGraph graph, DataProvider crossing, double tileSize)
    {
        Set tiles = new HashSet();
        Set occupied = new HashSet();
        Rectangle2D.Double tileRect = new Rectangle2D.Double();
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
        {
            Node v = nc.node();
            if (!crossing.getBool(v)) continue;
            double nx = graph.getX(v);
            double ny = graph.getY(v);
            double dx = graph.getWidth(v);
            double dy = graph.getHeight(v);
            for (double x = ((int)(nx/tileSize))*tileSize;
            x < nx+dx; x += tileSize)
            { for (double y = ((int)(ny/tileSize))*tileSize;
            y < ny+dy; y += tileSize)
            {
                tileRect.setFrame(x,y, tileSize, tileSize);
                if (!occupied.contains(tileRect))
                {
                    Rectangle2D rect = tileRect.getBounds2D();
                    occupied.add(rect);
                }
            }
            }
        }

        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
        {
            Node v = nc.node();
            if (crossing.getBool(v)) continue;
            double nx = graph.getX(v);
            double ny = graph.getY(v);
            double dx = graph.getWidth(v);
            double dy = graph.getHeight(v);
            cells:
            for (double x = ((int)(nx/tileSize))*tileSize;
                x < nx+dx; x += tileSize)
            {
                for (double y = ((int)(ny/tileSize))*tileSize;
                     y < ny+dy; y += tileSize)
                {
                    tileRect.setFrame(x,y, tileSize, tileSize);
                    if (occupied.contains(tileRect))
                    {
                        // cell is occupied by a crossing node, use the node's bounds instead
                        tileRect.setFrame(nx, ny, dx, dy);
                        Rectangle2D rect = tileRect.getBounds2D();
                        tiles.add(rect);
                        break cells;
                    }
                    else if (!tiles.contains(tileRect))
                    {
                        // free cell becomes a tile
                        Rectangle2D rect = tileRect.getBounds2D();
                        tiles.add(rect);
                    }
                }
            }
        }

        if (tiles.isEmpty())
            return tiles;

        // try to merge free tile regions over vertical edges
        Rectangle2D.Double[] tilesByRow = (Rectangle2D.Double[])tiles.toArray(new Rectangle2D.Double[tiles.size()]);
        Arrays.sort(tilesByRow, new Comparator()
        {
            public int compare(Object o1, Object o2)
            {
                Rectangle2D.Double d1 = (Rectangle2D.Double)o1;
                Rectangle2D.Double d2 = (Rectangle2D.Double)o2;
                double diff = d1.y - d2.y;
                if (diff < 0)
                    return -1;
                else if (diff > 0)
                    return 1;
                diff = d1.x - d2.x;
                if (diff < 0)
                    return -1;
                else if (diff > 0)
                    return 1;
                return 0;
            }
        });
        Rectangle2D.Double current = tilesByRow[0];
        for (int j = 1; j < tilesByRow.length; j++)
        {
            Rectangle2D.Double next = tilesByRow[j];
            if (current.getMaxX() == next.getMinX() && current.getMinY() == next.getMinY()
                && current.getMaxY() == next.getMaxY())
            {
                // remove merged tiles and add new merged one
                tiles.remove(current); tiles.remove(next);
                current.setFrame(current.x, current.y, current.width+next.width, current.height);
                tiles.add(current);
            } else
                current = next;
        }


        // merge free tile regions over horizontal edges, note that this may  create
        // overlapping tile rectangles
        Rectangle2D.Double[] tilesByColumn = (Rectangle2D.Double[])tiles.toArray(new Rectangle2D.Double[tiles.size()]);
        Arrays.sort(tilesByColumn, new Comparator()
        {
            public int compare(Object o1, Object o2)
            {
                Rectangle2D.Double d1 = (Rectangle2D.Double)o1;
                Rectangle2D.Double d2 = (Rectangle2D.Double)o2;
                double diff = d1.x - d2.x;
                if (diff < 0)
                    return -1;
                else if (diff > 0)
                    return 1;
                diff = d1.y - d2.y;
                if (diff < 0)
                    return -1;
                else if (diff > 0)
                    return 1;
                return 0;
            }
        });

        current = tilesByColumn[0];
        for (int j = 1; j < tilesByColumn.length; j++)
        {
            Rectangle2D.Double next = tilesByColumn[j];
            if (current.getMaxY() == next.getMinY() &&
                current.getMinX() == next.getMinX() &&
                current.getMaxX() == next.getMaxX())
            {
                // remove merged tiles and add new merged one
                tiles.remove(current); tiles.remove(next);
                current.setFrame(current.x, current.y, current.width, current.height+next.height);
                tiles.add(current);
            } else
                current = next;
        }
        return tiles;
    }

    /**
     * Returns <code>true</code> if the activation threshold is reached
     * and <tt>router</tt>'s sphere of action is <code>0</code> (all elements).
     * @param graph the layout graph
     * @param router the edge router
     * @return <code>true</code> if the activation threshold is reached
     * and <tt>router</tt>'s sphere of action is <code>0</code>;<code>false</code> otherwise.
     */
    boolean isActivated(LayoutGraph graph, OrthogonalEdgeRouter router)
    {
        if (router.getSphereOfAction() != 0)
            return false;
        if (graph.N() + graph.E() < getActivationThreshold())
            return false;
        return true;
    }


    //// INNER CLASSES
    static class CoordinateComparator
        implements Comparator
    {
        LayoutGraph graph;
        boolean horizontal;

        CoordinateComparator(LayoutGraph graph, boolean horizontal)
        {
            this.graph = graph;
            this.horizontal = horizontal;
        }

        public int compare(Object o1, Object o2)
        {
            double c1 = horizontal ?
                graph.getX((Node)o1) - graph.getX((Node)o2) :
                graph.getY((Node)o1) - graph.getY((Node)o2);
            if (c1 > 0)
                return 1;
            else if (c1 < 0)
                return -1;

            double c2 = !horizontal ?
                graph.getX((Node)o1) - graph.getX((Node)o2) :
                graph.getY((Node)o1) - graph.getY((Node)o2);
            if (c2 > 0)
                return 1;
            else if (c2 < 0)
                return -1;
            return 0;
        }

    }
}
