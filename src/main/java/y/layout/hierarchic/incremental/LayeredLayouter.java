package y.layout.hierarchic.incremental;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import y.algo.Dfs;
import y.algo.RankAssignments;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.geom.YPoint;
import y.layout.CanonicMultiStageLayouter;
import y.layout.EdgeLayout;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.layout.PortConstraint;
import y.layout.PortConstraintKeys;
import y.layout.SelfLoopLayouter;
import y.util.DataProviderAdapter;
import y.util.Maps;

/**
 * A layered layout. It points the edges downward, puts the nodes into layers, orders every layer
 * with its {@link Sequencer} to cut crossings and places the nodes with its {@link NodePlacer}.
 * Long edges bend where they pass the layers between their ends; edges between nodes of one layer
 * run in channels above or below it. The graph may carry node layers under {@link #LAYER_KEY},
 * swim lanes under {@link #SWIM_LANE_KEY}, and port constraints and edge groups under the keys of
 * {@link PortConstraintKeys}.
 */
public class LayeredLayouter extends CanonicMultiStageLayouter {
  /**
   * Key of a node data provider whose int values give the layers, smaller values above; an edge
   * between nodes of equal values becomes a same-layer edge. Without it the layers are computed.
   */
  public static final Object LAYER_KEY = "y.layout.hierarchic.incremental.LayeredLayouter.LAYER_KEY";

  /**
   * Key of a node data provider that gives the {@link SwimLaneDescriptor} of a node, or
   * <code>null</code> for none.
   */
  public static final Object SWIM_LANE_KEY = "y.layout.hierarchic.incremental.LayeredLayouter.SWIM_LANE_KEY";

  private static final double NODE_DISTANCE = 20;
  private static final double EDGE_DISTANCE = 10;
  private static final double LAYER_DISTANCE = 40;

  private Sequencer sequencer = new DefaultLayerSequencer();
  private NodePlacer nodePlacer = new SimplexNodePlacer();
  private NodeLayoutDescriptor nodeLayoutDescriptor;
  private EdgeLayoutDescriptor edgeLayoutDescriptor;

  /**
   * Sets the phase that orders the layers; a {@link DefaultLayerSequencer} by default.
   */
  public void setSequencer(Sequencer sequencer) {
    this.sequencer = sequencer;
  }

  /**
   * Sets the phase that places the nodes; a {@link SimplexNodePlacer} by default.
   */
  public void setNodePlacer(NodePlacer nodePlacer) {
    this.nodePlacer = nodePlacer;
  }

  /**
   * Sets the layout settings of all nodes; <code>null</code> (the default) leaves them to the phases.
   */
  public void setNodeLayoutDescriptor(NodeLayoutDescriptor descriptor) {
    this.nodeLayoutDescriptor = descriptor;
  }

  /**
   * Sets the layout settings of all edges; <code>null</code> (the default) leaves them to the phases.
   */
  public void setEdgeLayoutDescriptor(EdgeLayoutDescriptor descriptor) {
    this.edgeLayoutDescriptor = descriptor;
  }

  public boolean canLayoutCore(LayoutGraph graph) {
    return true;
  }

  /**
   * Lays out the graph; self-loops are routed around their nodes afterwards.
   */
  public void doLayoutCore(LayoutGraph graph) {
    new SelfLoopLayouter(new Layouter() {
      public boolean canLayout(LayoutGraph graph) {
        return true;
      }

      public void doLayout(LayoutGraph graph) {
        layout(graph);
      }
    }).doLayout(graph);
  }

  private void layout(LayoutGraph graph) {
    if (graph.N() == 0) {
      // the sequencer needs a layer
      return;
    }
    ItemFactoryImpl data = new ItemFactoryImpl(graph);
    LayersImpl layers = new LayersImpl(data);
    EdgeList reversed = assignLayers(graph, layers, data);
    SwimLaneOrderer laneOrderer = new SwimLaneOrderer();
    laneOrderer.assignLaneIndices(graph, layers, data);
    SameLayerEdgeSupport sameLayer = new SameLayerEdgeSupport(data, data);
    sameLayer.hideSameLayerEdges(graph);
    EdgeGroupRouter groupRouter = null;
    if (graph.getDataProvider(PortConstraintKeys.SOURCE_GROUPID_KEY) != null
        || graph.getDataProvider(PortConstraintKeys.TARGET_GROUPID_KEY) != null) {
      groupRouter = new EdgeGroupRouter();
      groupRouter.createEdgeGroups(graph, layers, data, data);
    }
    EdgeList longEdges = splitLongEdges(graph, layers, data);
    sequencer.sequenceNodeLayers(graph, layers, data, data);
    laneOrderer.sortNodes(graph, layers, data);
    sameLayer.assignFallbackDirections(graph, layers, data, data);
    sameLayer.setupDirectConnections(graph, layers, data, data);
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      placePorts(graph, data, nc.node());
    }
    double[] bands = place(graph, layers, data, sameLayer);
    joinLongEdges(graph, data, longEdges, bands);
    if (groupRouter != null) {
      groupRouter.routeEdgeGroups(graph, layers, data);
      groupRouter.dispose(graph);
    }
    sameLayer.restoreEdges(graph);
    for (EdgeCursor ec = reversed.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      graph.reverseEdge(e);
      EdgeLayout el = graph.getLayout(e);
      YPoint source = el.getSourcePoint();
      el.setSourcePoint(el.getTargetPoint());
      el.setTargetPoint(source);
      graph.setPoints(e, graph.getPoints(e).createReverse());
    }
  }

  // Gives every node and edge its data, reverses the edges that point upward (against the given
  // layers, else the back edges of a depth first search) and fills the layers, computed by network
  // simplex if none are given. Returns the reversed edges.
  private EdgeList assignLayers(LayoutGraph graph, LayersImpl layers, ItemFactoryImpl data) {
    final int[] rank = new int[graph.N()];
    DataProvider given = graph.getDataProvider(LAYER_KEY);
    if (given != null) {
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        rank[nc.node().index()] = given.getInt(nc.node());
      }
    } else {
      Dfs dfs = new Dfs() {
        protected void postVisit(Node v, int completionNumber) {
          rank[v.index()] = -completionNumber;
        }
      };
      dfs.setLookFurtherMode(true);
      dfs.start(graph, null);
    }
    EdgeList reversed = new EdgeList();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      boolean reverse = rank[e.source().index()] > rank[e.target().index()];
      PortConstraint spc = PortConstraint.getSPC(graph, e);
      PortConstraint tpc = PortConstraint.getTPC(graph, e);
      Object sourceGroup = groupKey(graph, PortConstraintKeys.SOURCE_GROUPID_KEY, e, e.source());
      Object targetGroup = groupKey(graph, PortConstraintKeys.TARGET_GROUPID_KEY, e, e.target());
      data.setEdgeData(e, reverse ? new EdgeDataImpl((byte) 0, tpc, spc, true, targetGroup, sourceGroup, edgeLayoutDescriptor)
          : new EdgeDataImpl((byte) 0, spc, tpc, false, sourceGroup, targetGroup, edgeLayoutDescriptor));
      if (reverse) {
        reversed.add(e);
      }
    }
    for (EdgeCursor ec = reversed.edges(); ec.ok(); ec.next()) {
      graph.reverseEdge(ec.edge());
    }
    if (given == null) {
      DataProvider one = new DataProviderAdapter() {
        public int getInt(Object dataHolder) {
          return 1;
        }
      };
      RankAssignments.simplex(graph, Maps.createIndexNodeMap(rank), one, one);
    }
    int[] values = (int[]) rank.clone();
    Arrays.sort(values);
    int count = 0;
    for (int i = 0; i < values.length; i++) {
      if (i == 0 || values[i] != values[i - 1]) {
        values[count++] = values[i];
        layers.insert((byte) 0, layers.size());
      }
    }
    DataProvider lanes = graph.getDataProvider(SWIM_LANE_KEY);
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      SwimLaneDescriptor lane = lanes != null ? (SwimLaneDescriptor) lanes.get(v) : null;
      data.setNodeData(v, new NodeDataImpl((byte) 0, lane, data.hint, nodeLayoutDescriptor, null));
      ((LayerImpl) layers.getLayer(Arrays.binarySearch(values, 0, count, rank[v.index()]))).add(v);
    }
    return reversed;
  }

  // The group of an edge end: its node and the group id, or null if the end has none.
  private static Object groupKey(LayoutGraph graph, Object key, Edge e, Node end) {
    DataProvider dp = graph.getDataProvider(key);
    Object id = dp != null ? dp.get(e) : null;
    return id != null ? Arrays.asList(new Object[] {end, id}) : null;
  }

  // Replaces every edge that spans more than one layer by a chain of dummy nodes, one in each
  // layer it passes, and hides it. Returns the hidden edges.
  private EdgeList splitLongEdges(LayoutGraph graph, Layers layers, ItemFactoryImpl data) {
    EdgeList longEdges = new EdgeList();
    Edge[] edges = graph.getEdgeArray();
    for (int i = 0; i < edges.length; i++) {
      Edge e = edges[i];
      int targetLayer = data.getNodeData(e.target()).getLayer();
      Node last = e.source();
      for (int l = data.getNodeData(last).getLayer() + 1; l < targetLayer; l++) {
        Node dummy = data.createDummyNode(layers.getLayer(l), (byte) 1, e);
        data.createDummyEdge(last, dummy, e, last == e.source(), false);
        last = dummy;
      }
      if (last != e.source()) {
        data.createDummyEdge(last, e.target(), e, false, true);
        graph.hide(e);
        longEdges.add(e);
      }
    }
    return longEdges;
  }

  // Gives every long edge the ports of its chain and two bends at each of its dummy nodes, at the
  // top and the bottom of the dummy's layer band, and removes the chain.
  private void joinLongEdges(LayoutGraph graph, LayoutDataProvider data, EdgeList longEdges, double[] bands) {
    for (EdgeCursor ec = longEdges.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      Edge link = e.source().firstOutEdge();
      while (data.getNodeData(link.target()).getAssociatedEdge() != e) {
        link = link.nextOutEdge();
      }
      graph.unhide(e);
      EdgeLayout el = graph.getLayout(e);
      el.clearPoints();
      el.setSourcePoint(graph.getLayout(link).getSourcePoint());
      while (link.target() != e.target()) {
        Node dummy = link.target();
        int layer = data.getNodeData(dummy).getLayer();
        el.addPoint(graph.getCenterX(dummy), bands[2 * layer]);
        el.addPoint(graph.getCenterX(dummy), bands[2 * layer + 1]);
        link = dummy.firstOutEdge();
        graph.removeNode(dummy);
      }
      el.setTargetPoint(graph.getLayout(link).getTargetPoint());
    }
  }

  // Puts the edge ends at the node on the sides their port constraints name, else out-edges and
  // lower same-layer edges below and in-edges and upper same-layer edges above. The ends above and
  // below are spread over the side in the order of their far ends; the far end of a same-layer edge
  // counts as left or right of all others, the nearest innermost.
  private void placePorts(LayoutGraph graph, LayoutDataProvider data, Node v) {
    final Map keys = new HashMap();
    EdgeList above = new EdgeList();
    EdgeList below = new EdgeList();
    NodeData nd = data.getNodeData(v);
    EdgeList ends = new EdgeList(v.edges());
    for (ListCell lc = nd.getFirstSameLayerEdgeCell(); lc != null; lc = lc.succ()) {
      ends.add(lc.getInfo());
    }
    for (EdgeCursor ec = ends.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      EdgeData ed = data.getEdgeData(e);
      NodeData far = data.getNodeData(e.opposite(v));
      boolean sameLayer = far.getLayer() == nd.getLayer();
      PortConstraint pc = e.source() == v ? ed.getSPC() : ed.getTPC();
      byte side = sameLayer ? (ed.isUpperSameLayerEdge() ? PortConstraint.NORTH : PortConstraint.SOUTH)
          : (e.source() == v ? PortConstraint.SOUTH : PortConstraint.NORTH);
      if (pc != null && !pc.isAtAnySide()) {
        side = pc.getSide();
      }
      if (side == PortConstraint.EAST || side == PortConstraint.WEST) {
        setPort(graph, e, v, new YPoint((side == PortConstraint.EAST ? 0.5 : -0.5) * graph.getWidth(v), 0));
      } else {
        (side == PortConstraint.NORTH ? above : below).add(e);
        int d = far.getPosition() - nd.getPosition();
        keys.put(e, new Double(!sameLayer ? far.getPosition() : (d < 0 ? -1.0 + 1.0 / d : Integer.MAX_VALUE + 1.0 / d)));
      }
    }
    Comparator byKey = new Comparator() {
      public int compare(Object o1, Object o2) {
        return ((Double) keys.get(o1)).compareTo((Double) keys.get(o2));
      }
    };
    above.sort(byKey);
    below.sort(byKey);
    double k = 0;
    for (EdgeCursor ec = above.edges(); ec.ok(); ec.next()) {
      setPort(graph, ec.edge(), v, new YPoint(graph.getWidth(v) * (++k / (above.size() + 1) - 0.5), -0.5 * graph.getHeight(v)));
    }
    k = 0;
    for (EdgeCursor ec = below.edges(); ec.ok(); ec.next()) {
      setPort(graph, ec.edge(), v, new YPoint(graph.getWidth(v) * (++k / (below.size() + 1) - 0.5), 0.5 * graph.getHeight(v)));
    }
  }

  private static void setPort(LayoutGraph graph, Edge e, Node v, YPoint p) {
    if (e.source() == v) {
      graph.setSourcePointRel(e, p);
    } else {
      graph.setTargetPointRel(e, p);
    }
  }

  // Places the layers one below the other and the nodes within them, with room for the channels
  // of the same-layer edges, and routes those edges. Returns the top and bottom of every layer.
  private double[] place(LayoutGraph graph, Layers layers, final LayoutDataProvider data, SameLayerEdgeSupport sameLayer) {
    nodePlacer.assignLayerCoordinates(graph, data, layers);
    final double[] room = new double[graph.N()];
    routeDirectConnections(graph, layers, data, sameLayer, room);
    final SameLayerDistanceCalculator portDistances = new SameLayerDistanceCalculator();
    DrawingDistanceCalculator spacing = new DrawingDistanceCalculator() {
      public void initialize(LayoutGraph graph, Layers layers, LayoutDataProvider dataProvider) {
        portDistances.initialize(graph, layers, dataProvider);
      }

      public double getMinDistance(LayoutGraph graph, Layer layer, LayoutDataProvider dataProvider, Node left, Node right) {
        if (left == null || right == null) {
          return 0;
        }
        double distance = data.getNodeData(left).getType() == 0 && data.getNodeData(right).getType() == 0 ? NODE_DISTANCE : EDGE_DISTANCE;
        distance = Math.max(distance, room[left.index()]);
        return Math.max(distance, portDistances.getMinDistance(graph, layer, dataProvider, left, right));
      }

      public void dispose(LayoutGraph graph, Layers layers, LayoutDataProvider dataProvider) {
        portDistances.dispose(graph, layers, dataProvider);
      }
    };
    spacing.initialize(graph, layers, data);
    nodePlacer.assignSequenceCoordinates(graph, data, layers, spacing);
    spacing.dispose(graph, layers, data);

    // each layer moves down by its offset; the channel above it may push it further
    double floor = -Double.MAX_VALUE;
    double offset = 0;
    double[] offsets = new double[layers.size()];
    double[] bands = new double[2 * layers.size()];
    for (int i = 0; i < layers.size(); i++) {
      Layer layer = layers.getLayer(i);
      double top = Double.MAX_VALUE;
      double bottom = -Double.MAX_VALUE;
      for (ListCell lc = layer.getList().firstCell(); lc != null; lc = lc.succ()) {
        Node v = (Node) lc.getInfo();
        top = Math.min(top, graph.getY(v));
        bottom = Math.max(bottom, graph.getY(v) + graph.getHeight(v));
        addSideBends(graph, data, v);
      }
      if (i > 0) {
        offset = floor + LAYER_DISTANCE - top;
      }
      NewChannelRouter router = routeChannel(graph, sameLayer, layer, data, true, offset, top);
      if (router.getMinTrack() < floor + EDGE_DISTANCE) {
        offset += floor + EDGE_DISTANCE - router.getMinTrack();
        router = routeChannel(graph, sameLayer, layer, data, true, offset, top);
      }
      sameLayer.routeLayerEdges(graph, router, layer, data, true, offset);
      router = routeChannel(graph, sameLayer, layer, data, false, offset, bottom);
      sameLayer.routeLayerEdges(graph, router, layer, data, false, offset);
      floor = Double.isNaN(router.getMaxTrack()) ? bottom + offset : Math.max(bottom + offset, router.getMaxTrack());
      offsets[i] = offset;
      bands[2 * i] = top + offset;
      bands[2 * i + 1] = bottom + offset;
    }
    for (int i = 0; i < layers.size(); i++) {
      for (ListCell lc = layers.getLayer(i).getList().firstCell(); lc != null; lc = lc.succ()) {
        Node v = (Node) lc.getInfo();
        graph.setLocation(v, graph.getX(v), graph.getY(v) + offsets[i]);
      }
    }
    routeDirectConnections(graph, layers, data, sameLayer, null);
    return bands;
  }

  // Gives the same-layer edges that leave the node at its east or west side a first or last bend
  // beside that side, from where they turn into their channel.
  private void addSideBends(LayoutGraph graph, LayoutDataProvider data, Node v) {
    for (ListCell lc = data.getNodeData(v).getFirstSameLayerEdgeCell(); lc != null; lc = lc.succ()) {
      Edge e = (Edge) lc.getInfo();
      EdgeData ed = data.getEdgeData(e);
      if (e.source() == v && ed.getType() != 4) {
        EdgeLayout el = graph.getLayout(e);
        el.clearPoints();
        addSideBend(el, ed.getSPC(), graph.getSourcePointAbs(e));
        addSideBend(el, ed.getTPC(), graph.getTargetPointAbs(e));
      }
    }
  }

  private static void addSideBend(EdgeLayout el, PortConstraint pc, YPoint port) {
    if (pc != null && (pc.isAtEast() || pc.isAtWest())) {
      el.addPoint(port.x + (pc.isAtEast() ? EDGE_DISTANCE : -EDGE_DISTANCE), port.y);
    }
  }

  // Computes the tracks of the channel above (up) or below the layer, which moves down by the
  // offset; edges that have no bound from their ends keep a distance from the layer's side.
  private NewChannelRouter routeChannel(LayoutGraph graph, SameLayerEdgeSupport sameLayer, Layer layer, LayoutDataProvider data, boolean up, double offset, double side) {
    NewChannelRouter router = new NewChannelRouter();
    if (up) {
      router.setUpperBorder(side + offset - EDGE_DISTANCE);
    } else {
      router.setLowerBorder(side + offset + EDGE_DISTANCE);
    }
    sameLayer.computeChannelBounds(graph, router, layer, data, up, offset);
    router.route();
    return router;
  }

  // Routes the same-layer edges that connect neighbours directly. Before the placement (room given)
  // it notes the room their channel takes beside the left node; afterwards it moves them there.
  private void routeDirectConnections(LayoutGraph graph, Layers layers, LayoutDataProvider data, SameLayerEdgeSupport sameLayer, double[] room) {
    for (int i = 0; i < layers.size(); i++) {
      ListCell last = null;
      for (ListCell lc = layers.getLayer(i).getList().firstCell(); lc != null; lc = lc.succ()) {
        Node v = (Node) lc.getInfo();
        NodeData nd = data.getNodeData(v);
        if (nd.getType() == 0) {
          List edges = new ArrayList();
          for (ListCell sc = nd.getFirstSameLayerEdgeCell(); sc != null; sc = sc.succ()) {
            Edge e = (Edge) sc.getInfo();
            if (last != null && e.opposite(v) == last.getInfo() && data.getEdgeData(e).getType() == 4) {
              edges.add(e);
            }
          }
          if (!edges.isEmpty()) {
            Node u = (Node) last.getInfo();
            Rectangle2D.Double box = sameLayer.routeEdgesBetween(graph, data, u, v, edges);
            if (room != null) {
              room[u.index()] = box.width;
            } else {
              double dx = 0.5 * (graph.getX(u) + graph.getWidth(u) + graph.getX((Node) last.succ().getInfo())) - box.getCenterX();
              for (int j = 0; j < edges.size(); j++) {
                EdgeLayout el = graph.getLayout((Edge) edges.get(j));
                for (int k = 0; k < el.pointCount(); k++) {
                  el.setPoint(k, el.getPoint(k).x + dx, el.getPoint(k).y);
                }
              }
            }
          }
          last = lc;
        } else if (nd.getType() != 1) {
          last = null;
        }
      }
    }
  }
}
