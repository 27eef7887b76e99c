/*
 * Serves both as the data provider that the phases read and as the factory that makes dummy items.
 * Node and edge data live in two hash maps keyed by item, so an item without data yields null.
 * Dummy nodes have zero size and the shared hint, and are appended to their layer. Dummy edges
 * take port constraints only at ends that are ends of the original edge, swapped for reverse
 * parts, and they take the original's descriptor.
 */
package y.layout.hierarchic.incremental;

import java.util.HashMap;
import java.util.Map;

import y.base.Edge;
import y.base.Node;
import y.layout.LayoutGraph;
import y.layout.PortConstraint;

/**
 * Keeps the layout data of the nodes and edges of one layout run and creates its dummy items.
 */
class ItemFactoryImpl implements ItemFactory, LayoutDataProvider {
  private final LayoutGraph graph;
  private final Map nodeData = new HashMap();
  private final Map edgeData = new HashMap();
  /** the hint of every node: placed freely */
  final IncrementalHint hint = new IncrementalHint((byte) 0);

  ItemFactoryImpl(LayoutGraph graph) {
    this.graph = graph;
  }

  public NodeData getNodeData(Node node) {
    return (NodeData) nodeData.get(node);
  }

  public EdgeData getEdgeData(Edge edge) {
    return (EdgeData) edgeData.get(edge);
  }

  void setNodeData(Node node, NodeData data) {
    nodeData.put(node, data);
  }

  void setEdgeData(Edge edge, EdgeData data) {
    edgeData.put(edge, data);
  }

  /**
   * Both end nodes must already have data here, or the call fails on null.
   */
  public void registerSameLayerEdge(Edge edge) {
    ((NodeDataImpl) getNodeData(edge.source())).addSameLayerEdge(edge);
    ((NodeDataImpl) getNodeData(edge.target())).addSameLayerEdge(edge);
  }

  /**
   * The edge's data must be an EdgeDataImpl that this factory created.
   */
  public void setDirectlyConnectSameLayerEdge(Edge edge) {
    ((EdgeDataImpl) getEdgeData(edge)).type = 4;
  }

  public void setTemporaryPortConstraint(Edge edge, boolean atSource, PortConstraint constraint) {
    EdgeDataImpl data = (EdgeDataImpl) getEdgeData(edge);
    if (atSource) {
      data.spc = constraint;
    } else {
      data.tpc = constraint;
    }
  }

  public Node createEdgeGroupNode(Layer layer, Object groupKey) {
    // A layer of type 2 (source edge groups) gets node type 8; any other layer gets 9.
    return createDummyNode(layer, (byte) (layer.getType() == 2 ? 8 : 9), null);
  }

  /**
   * Creates a dummy node without extent at the end of the layer.
   */
  Node createDummyNode(Layer layer, byte type, Edge edge) {
    Node node = graph.createNode();
    graph.setSize(node, 0, 0);
    // The data must be stored before the node is added, because LayerImpl.add reads it to record
    // the layer and position.
    setNodeData(node, new NodeDataImpl(type, null, hint, null, edge));
    ((LayerImpl) layer).add(node);
    return node;
  }

  public Edge createGroupNodeConnectorEdge(Node from, Node to, Edge representative) {
    // The connector's ends count as no original ends, so it gets no port constraints but keeps the
    // representative's reversal and descriptor.
    return createDummyEdge(from, to, representative, false, false);
  }

  public Edge createDummyEdge(Node source, Node target, Edge original, boolean sourceIsOrigEnd, boolean targetIsOrigEnd) {
    return createEdge(source, target, original, sourceIsOrigEnd, targetIsOrigEnd, false);
  }

  public Edge createReverseDummyEdge(Node source, Node target, Edge original, boolean sourceIsOrigEnd, boolean targetIsOrigEnd) {
    return createEdge(source, target, original, sourceIsOrigEnd, targetIsOrigEnd, true);
  }

  private Edge createEdge(Node source, Node target, Edge original, boolean sourceIsOrigEnd, boolean targetIsOrigEnd, boolean reverse) {
    Edge edge = graph.createEdge(source, target);
    // Without an original, the edge gets no constraints, is not reversed and has a null
    // descriptor.
    EdgeData od = original != null ? getEdgeData(original) : null;
    PortConstraint spc = null;
    PortConstraint tpc = null;
    // For a reverse part, the source end is the original's target end, so it takes the target
    // constraint.
    if (od != null && sourceIsOrigEnd) {
      spc = reverse ? od.getTPC() : od.getSPC();
    }
    if (od != null && targetIsOrigEnd) {
      tpc = reverse ? od.getSPC() : od.getTPC();
    }
    // Reversed means the part's direction differs from the given one. An original reversed true
    // with reverse true yields false; an original reversed false with reverse true yields true.
    setEdgeData(edge, new EdgeDataImpl((byte) 1, spc, tpc, od != null && od.isReversed() != reverse, null, null,
        od != null ? od.getEdgeLayoutDescriptor() : null));
    return edge;
  }
}
