package y.layout.tree;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import y.algo.GraphChecker;
import y.algo.Trees;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.YList;
import y.geom.YPoint;
import y.layout.EdgeLayout;
import y.layout.LayoutGraph;
import y.layout.LayoutStage;
import y.layout.Layouter;
import y.layout.NodeLayout;
import y.layout.SelfLoopLayouter;
import y.util.GraphHider;

/**
 * <code>TreeComponentLayouter</code> is a layout algorithm that lays out
 * every tree-like component of the input graph with a specified tree component
 * core layouter and arranges the resulting components with the core layouter.
 */
public class TreeComponentLayouter implements LayoutStage
{
  /**
   * DataProvider key for a DataProvider that yields <code>true</code> for
   * those nodes during the layout that are dummy elements and <code>false</code>
   * for all other nodes.
   * This provider is registered during {@link #doLayout(LayoutGraph)}
   * and will have been removed from the layout graph before 
   * <code>doLayout(..)</code> returns to its caller.
   */
  public static final Object DUMMY_NODE_DPKEY = "y.layout.tree.TreeComponentLayouter.DUMMY_NODE_DPKEY";

  private boolean orientationOptimizationActive;

  /**
   * Creates a new <code>TreeComponentLayouter</code> instance.
   * @param coreLayouter The layouter that is used for the tree components.
   */
  public TreeComponentLayouter(Layouter coreLayouter)
  {
    this.treeComponentCoreLayouter = coreLayouter;
  }

  public boolean canLayout(LayoutGraph graph)
  {
    return coreLayouter != null && treeComponentCoreLayouter != null;
  }

  public void doLayout(LayoutGraph graph)
  {
    // phase 1 - partition the graph into tree components
    NodeList[] nodeSplitup = Trees.getTreeNodes(graph);

    // graph consists of only one tree
    if (nodeSplitup.length == 1 && nodeSplitup[0].size() == graph.nodeCount())
    {
      // but may or may not be free of loops
      if (GraphChecker.isSelfLoopFree(graph))
        treeComponentCoreLayouter.doLayout(graph);
      else
        (new SelfLoopLayouter(treeComponentCoreLayouter)).doLayout(graph);
      return;
    }

    // the graph may still be a tree
    if (GraphChecker.isTree(graph))
    {
      treeComponentCoreLayouter.doLayout(graph);
      return;
    }

    // the graph is not a tree, but perhaps, if all edges were flipped,
    // the graph splits into just one tree component
    
    // flip all edges in the graph
    EdgeCursor ec = graph.edges();
    while (ec.ok())
    {
      graph.reverseEdge(ec.edge());
      ec.next();
    }

    // again, partition the graph into tree components
    NodeList[] oppositeNodeSplitup = Trees.getTreeNodes(graph);

    // flip all edges back into their original orientation
    ec = graph.edges();
    while (ec.ok())
    {
      graph.reverseEdge(ec.edge());
      ec.next();
    }

    // in fact, the graph splits into just one tree component now
    // although it is not a tree itself
    if (oppositeNodeSplitup.length == 1 &&
        oppositeNodeSplitup[0].size() == graph.nodeCount())
    {
      // the first decomposition (with the unflipped edges) is wrong
      treeComponentCoreLayouter.doLayout(graph);
      return;
    }

    // otherwise, the graph really contains components of more than one tree
    GraphHider gh = new GraphHider(graph);

    // helper variables
    Set dummyNodes = new HashSet();
    EdgeList[] treeEdgeSplitup = Trees.getTreeEdges(graph, nodeSplitup);
    List components = new ArrayList();

    gh.hideAll();
    // iterate over all components of the graph
    for (int i = 0; i < nodeSplitup.length; i++)
    {
      NodeList component = nodeSplitup[i];
      EdgeList compEdges = treeEdgeSplitup[i];
      component.firstNode();

      if (component.size() > 2)
      {
        // unhide one component's edges only
        GraphHider.unhideSubgraph(graph, compEdges.edges());

        // remember bounding box of layout graph prior to layout
        Rectangle boundsBefore = graph.getBoundingBox();

        // layout this single component tree
        treeComponentCoreLayouter.doLayout(graph);

        // minimum x coordinate of a node or edge point
        double minX = Double.MAX_VALUE;
        // minimum y coordinate of a node or edge point
        double minY = Double.MAX_VALUE;
        // maximum x coordinate of a node or edge point
        double maxX = -Double.MAX_VALUE;
        // maximum y coordinate of a node or edge point
        double maxY = -Double.MAX_VALUE;

        // store component node layout information in order to calculate
        // the component's bounding box
        NodeCursor edgeNodes = component.nodes();
        // skip the first node
        edgeNodes.next();
        while (edgeNodes.ok())
        {
          NodeLayout layout = graph.getNodeLayout(edgeNodes.node());
          minX = Math.min(minX, layout.getX());
          minY = Math.min(minY, layout.getY());
          maxX = Math.max(maxX, layout.getX() + layout.getWidth());
          maxY = Math.max(maxY, layout.getY() + layout.getHeight());
          edgeNodes.next();
        }

        // store component edge layout information in order
        // to calculate the component's bounding box (for the edge points)
        EdgeCursor edges = compEdges.edges();
        while (edges.ok())
        {
          EdgeLayout layout = graph.getEdgeLayout(edges.edge());
          for (int j = 0; j < layout.pointCount(); j++)
          {
            YPoint pos = layout.getPoint(j);

            minX = Math.min(minX, pos.x);
            minY = Math.min(minY, pos.y);
            maxX = Math.max(maxX, pos.x);
            maxY = Math.max(maxY, pos.y);
          }
          edges.next();
        }

        // add a node to the graph replacing this component
        Node dummyNode = graph.createNode();
        dummyNodes.add(dummyNode);

        NodeLayout lay = graph.getNodeLayout(dummyNode);
        lay.setSize(maxX - minX, maxY - minY);

        lay.setLocation(boundsBefore.x, boundsBefore.y);

        // connect this new node to the component's root
        Edge edge = graph.createEdge(component.firstNode(), dummyNode);

        // hide all components nodes
        gh.hide(component);

        // prepare the hider for the next component
        gh.hideAll();

        // model the component info
        ComponentInfo ci = new ComponentInfo();
        ci.connectingEdge = edge;
        ci.dummyNode = dummyNode;
        ci.bounds = new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);
        ci.nodes = component;
        ci.treeEdges = treeEdgeSplitup[i];

        components.add(ci);
      }
    }
    
    // no node or edge hidden at this time
    gh.unhideAll();

    // retrieve component information
    for (int i = 0; i < components.size(); i++)
    {
      NodeCursor nc = ((ComponentInfo) components.get(i)).nodes.nodes();
      nc.next();  // skip the root node
      while (nc.ok())
      {
        gh.hide(nc.node());
        nc.next();
      }
    }
    // the graph now contains dummy nodes which represent
    // the single trees of the graph to be laid out

    // perform core layout on graph with dummy nodes
    doLayoutUsingDummies(graph, new NodeSetDataProvider(dummyNodes));
    
    // all single component trees are laid out, the dummy nodes now have
    // some location and size assigned
    // all previous nodes and edges will be added and unhidden again
    gh.unhideAll();

      int xMoved = 0, yMoved = 0;

    // for all single components
    for (int i = 0; i < components.size(); i++)
    {
      ComponentInfo ci = (ComponentInfo) components.get(i);

        // point of connection (outer edge) between component and rest graph
      YPoint outerPoint = graph.getEdgeLayout(ci.connectingEdge).getSourcePoint();

        EdgeLayout el = graph.getEdgeLayout(ci.connectingEdge);
        boolean horizontalFingering = true;


        if (el.pointCount() > 0)
      {
            YPoint sourcePoint = graph.getSourcePointAbs(ci.connectingEdge);
            YPoint sourcePortPoint = el.getPoint(0);
            horizontalFingering = Math.abs(sourcePoint.x - sourcePortPoint.x) > Math.abs(sourcePoint.y - sourcePortPoint.y);
        }
        else
        {
            YPoint startPoint = graph.getSourcePointAbs(ci.connectingEdge);
            YPoint endPoint = graph.getTargetPointAbs(ci.connectingEdge);
            horizontalFingering = Math.abs(startPoint.x - endPoint.x) > Math.abs(startPoint.y - endPoint.y);
        }

      // retrieve stored data (stored info is fixed with respect to the core layout)
      NodeLayout tmpLayout = graph.getNodeLayout(ci.dummyNode);
      double tmpX0 = ci.bounds.getCenterX();
      double tmpY0 = ci.bounds.getCenterY();
      double x0 = tmpLayout.getX() + tmpLayout.getWidth() / 2.0;
      double y0 = tmpLayout.getY() + tmpLayout.getHeight() / 2.0;

        NodeCursor nc = ci.nodes.nodes();
      NodeLayout rootLayout = graph.getNodeLayout(nc.node());

        // the original graph's orientation is changed
        boolean mirror_x = (graph.getTargetPointAbs(ci.connectingEdge).x < graph.getSourcePointAbs(ci.connectingEdge).x);
        boolean mirror_y = (graph.getTargetPointAbs(ci.connectingEdge).y < graph.getSourcePointAbs(ci.connectingEdge).y);

        // remove the dummy edge
      graph.removeEdge(ci.connectingEdge);

        // regard the new layout direction of the trees in the sub graph
        xMoved += (mirror_x)?-ci.nodes.size():ci.nodes.size();
        yMoved += (mirror_y)?-ci.nodes.size():ci.nodes.size();

        // iterate over all component's nodes (except the root node)
      for (nc.next(); nc.ok(); nc.next())
      {
        // get absolute coordinates of the node
        NodeLayout lay = graph.getNodeLayout(nc.node());

        double xc = lay.getX() + lay.getWidth() / 2.0, yc = lay.getY() + lay.getHeight() / 2.0;
        double xt, yt;

          // transform
          if (mirror_x) xt = x0 - (xc - tmpX0);
          else xt = x0 + (xc - tmpX0);
          if (mirror_y) yt = y0 - (yc - tmpY0);
          else yt = y0 + (yc - tmpY0);

        lay.setLocation(xt - lay.getWidth() / 2.0, yt - lay.getHeight() / 2.0);
      }

        // reuse as buffer
        List originalPoints = new ArrayList(6);

      // for all edges (of the single trees)
      EdgeCursor ec2 = ci.treeEdges.edges();
      while (ec2.ok())
      {
          originalPoints.clear();
        EdgeLayout el2 = graph.getEdgeLayout(ec2.edge());

          originalPoints.clear();
        // iterate over all points of each edge
          for (int j = 0; j < el2.pointCount(); j++)
          {
            YPoint p2 = el2.getPoint(j);
          double xp = p2.x, yp = p2.y, xt, yt;

          // transform
            if (mirror_x) xt = x0 - (xp - tmpX0);
            else xt = x0 + (xp - tmpX0);
            if (mirror_y) yt = y0 - (yp - tmpY0);
            else yt = y0 + (yp - tmpY0);

            originalPoints.add(new YPoint(xt, yt));
        }

        // reset bendpoints
          el2.clearPoints();


          for (int j = 0; j < originalPoints.size(); j++)
          {
            YPoint point = (YPoint) originalPoints.get(j);
            el2.addPoint(point.x, point.y);
          }

          if (ec2.edge().source() == ci.nodes.firstNode())
          {
          YPoint tp = el2.getTargetPoint();

          double xt, yt;
            if (mirror_x) xt = -tp.x;
            else xt = tp.x;

            if (mirror_y) yt = -tp.y;
            else yt = tp.y;

          el2.setTargetPoint(new YPoint(xt, yt));

          el2.setSourcePoint(outerPoint);

            YPoint sourcePoint = graph.getSourcePointAbs(ec2.edge());
            YPoint firstPoint = null;

            if (el2.pointCount() > 0)
          {
              firstPoint = el2.getPoint(0);
          }
          else
          {
              firstPoint = graph.getTargetPointAbs(ec2.edge());
          }

            YList points = graph.getPointList(ec2.edge());

            if (horizontalFingering)
            {
                points.addFirst(new YPoint(firstPoint.x, sourcePoint.y));
            }
            else
            {
                // vertical fingering
                points.addFirst(new YPoint(sourcePoint.x, firstPoint.y));
            }

            graph.setPoints(ec2.edge(), points);
        }
        else
        {
            YPoint sp = el2.getSourcePoint();

          double xt, yt;
            if (mirror_x) xt = -sp.x;
            else xt = sp.x;

            if (mirror_y) yt = -sp.y;
            else yt = sp.y;

            el2.setSourcePoint(new YPoint(xt, yt));
            YPoint tp = el2.getTargetPoint();
            el2.setTargetPoint(new YPoint(mirror_x ? -tp.x : tp.x, mirror_y ? -tp.y : tp.y));
        }

        ec2.next();
      }

        graph.removeNode(ci.dummyNode);


    }

      // most components were mirrored: mirror the whole graph back
      if(isOrientationOptimizationActive() && (xMoved < 0 || yMoved < 0))
      {
          // mirror all nodes
          for(NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
          {
              Node node = nc.node();
              NodeLayout nl = graph.getNodeLayout(node);

              // exchange all x values
              if(xMoved < 0)
              {
                  nl.setLocation(-nl.getX() - nl.getWidth(),  nl.getY());
              }

              // exchange all y values
              if(yMoved < 0)
              {
                  nl.setLocation(nl.getX(), -nl.getY() - nl.getHeight() );
              }

              for(ec = node.outEdges(); ec.ok(); ec.next())
              {
                  Edge edge = ec.edge();

                  EdgeLayout el = graph.getEdgeLayout(edge);

                  YPoint sp = el.getSourcePoint();
                  el.setSourcePoint(new YPoint((xMoved < 0)?-sp.x: sp.x,
                          (yMoved < 0)?-sp.y: sp.y));
                  sp = el.getTargetPoint();
                  el.setTargetPoint(new YPoint((xMoved < 0)?-sp.x: sp.x,
                          (yMoved < 0)?-sp.y: sp.y));


                  YList ylist = graph.getPointList(edge);

                  for (ListCell cell = ylist.firstCell(); cell != null; cell = cell.succ())
                  {
                      YPoint yp = (YPoint) cell.getInfo();
                      cell.setInfo(new YPoint((xMoved < 0)?-yp.x: yp.x,
                              (yMoved < 0)?-yp.y: yp.y));
                  }

                  graph.setPoints(edge, ylist);
              }
          }
      }


      // delete remaining ComponentInfo information
    components.clear();
  }

  protected void doLayoutUsingDummies(LayoutGraph graph, DataProvider provider)
  {
    Layouter coreLayouter = getCoreLayouter();

    // register the given DataProvider instance as the dummy node DP key
    graph.addDataProvider(DUMMY_NODE_DPKEY, provider);

    // use the core layouter to perform an actual layout
    coreLayouter.doLayout(graph);

    // cleanup
    graph.removeDataProvider(DUMMY_NODE_DPKEY);
  }

  public Layouter getCoreLayouter()
  {
    return coreLayouter;
  }

  public void setCoreLayouter(Layouter coreLayouter)
  {
    this.coreLayouter = coreLayouter;
  }


  public Layouter getTreeComponentCoreLayouter()
  {
    return treeComponentCoreLayouter;
  }

  public void setTreeComponentCoreLayouter(final Layouter treeComponentCoreLayouter)
  {
    this.treeComponentCoreLayouter = treeComponentCoreLayouter;
  }


  public boolean isOrientationOptimizationActive()
  {
      return orientationOptimizationActive;
  }


  public void setOrientationOptimizationActive(final boolean orientationOptimizationActive)
  {
      this.orientationOptimizationActive = orientationOptimizationActive;
  }


  private Layouter coreLayouter;
  private Layouter treeComponentCoreLayouter;


  /**
   * Internally models a tree-like component of the input graph.
   */
  static final class ComponentInfo
  {
    public Node dummyNode;
    public Edge connectingEdge;
    public Rectangle2D bounds;
    public NodeList nodes;
    public EdgeList treeEdges;
  }

  /**
   * Internal DataProvider implementation based on a set.
   */
  static final class NodeSetDataProvider implements DataProvider
  {
    private Set nodes;

    NodeSetDataProvider(Set nodes)
    {
      this.nodes = nodes;
    }

    public Object get(Object key)
    {
      throw new UnsupportedOperationException("Objects not supported!");
    }

    public boolean getBool(Object key)
    {
      return nodes.contains(key);
    }

    public double getDouble(Object key)
    {
      throw new UnsupportedOperationException("doubles not supported!");
    }

    public int getInt(Object key)
    {
      throw new UnsupportedOperationException("ints not supported!");
    }
  }
}
