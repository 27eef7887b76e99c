/*
 * Holds a node's settings, fixed at construction, and a growing list of its same-layer edges; its
 * layer object and position are set from outside through package fields, and the layer number is
 * read from that layer object on each call rather than stored.
 */
package y.layout.hierarchic.incremental;

import y.base.Edge;
import y.base.ListCell;
import y.base.Node;
import y.base.YList;

/**
 * The layout data of a node; its layer and position are kept by the layer it is in.
 */
class NodeDataImpl implements NodeData {
  private final byte type;
  private final SwimLaneDescriptor lane;
  private final IncrementalHint hint;
  private final NodeLayoutDescriptor descriptor;
  private final Edge associatedEdge;
  private final YList sameLayerEdges = new YList();
  /**
   * Null until assigned; getLayer dereferences it, so it must be set before that call.
   */
  Layer layer;
  int position;

  NodeDataImpl(byte type, SwimLaneDescriptor lane, IncrementalHint hint, NodeLayoutDescriptor descriptor, Edge associatedEdge) {
    this.type = type;
    this.lane = lane;
    this.hint = hint;
    this.descriptor = descriptor;
    this.associatedEdge = associatedEdge;
  }

  public byte getType() {
    return type;
  }

  public int getLayer() {
    return layer.getIndex();
  }

  public int getPosition() {
    return position;
  }

  public int sameLayerEdgeCount() {
    return sameLayerEdges.size();
  }

  public ListCell getFirstSameLayerEdgeCell() {
    return sameLayerEdges.firstCell();
  }

  /**
   * Appends without checking for duplicates; sameLayerEdgeCount and getFirstSameLayerEdgeCell both
   * read this same list.
   */
  void addSameLayerEdge(Edge edge) {
    sameLayerEdges.add(edge);
  }

  public SwimLaneDescriptor getSwimLaneDescriptor() {
    return lane;
  }

  public IncrementalHint getIncrementalHint() {
    return hint;
  }

  public NodeLayoutDescriptor getNodeLayoutDescriptor() {
    return descriptor;
  }

  /**
   * Returns <code>null</code>: this layout makes no side dummies.
   */
  public Node getAssociatedNode() {
    return null;
  }

  public Edge getAssociatedEdge() {
    return associatedEdge;
  }
}
