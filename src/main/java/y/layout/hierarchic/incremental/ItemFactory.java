package y.layout.hierarchic.incremental;

import y.base.Edge;
import y.base.Node;
import y.layout.PortConstraint;

/**
 * Creates the dummy items of the layered layout and changes the layout data of the items.
 */
public interface ItemFactory {
  /**
   * Adds the (hidden) edge to the same-layer edges of both its end nodes.
   */
  void registerSameLayerEdge(Edge edge);

  /**
   * Marks the same-layer edge to be drawn straight between its neighbouring end nodes.
   */
  void setDirectlyConnectSameLayerEdge(Edge edge);

  /**
   * Replaces the port constraint at the source or target of the edge for this layout.
   */
  void setTemporaryPortConstraint(Edge edge, boolean atSource, PortConstraint constraint);

  /**
   * Creates the node of an edge group in the given layer.
   */
  Node createEdgeGroupNode(Layer layer, Object groupKey);

  /**
   * Creates an edge between two group nodes that stands for the given edge (or for none).
   */
  Edge createGroupNodeConnectorEdge(Node from, Node to, Edge representative);

  /**
   * Creates an edge from <code>source</code> to <code>target</code> that stands for a part of
   * <code>original</code>; the flags tell which ends are ends of the original edge.
   */
  Edge createDummyEdge(Node source, Node target, Edge original, boolean sourceIsOrigEnd, boolean targetIsOrigEnd);

  /**
   * Like {@link #createDummyEdge}, for a part that runs against the original edge's direction: its
   * source end is the original's target end and its target end the original's source end.
   */
  Edge createReverseDummyEdge(Node source, Node target, Edge original, boolean sourceIsOrigEnd, boolean targetIsOrigEnd);
}
