package y.layout.hierarchic.incremental;

import y.layout.PortConstraint;

/**
 * What the phases of the layered layout know about an edge. Ends are taken in the edge's direction
 * during the layout, which is the reverse of the given one for a reversed edge.
 */
public interface EdgeData {
  /**
   * Returns 0 for an edge of the graph, 1 for a dummy edge that stands for a part of one, 4 for a
   * same-layer edge that connects its neighbouring end nodes directly.
   */
  byte getType();

  /**
   * Returns the port constraint at the source, or <code>null</code>.
   */
  PortConstraint getSPC();

  /**
   * Returns the port constraint at the target, or <code>null</code>.
   */
  PortConstraint getTPC();

  /**
   * Returns whether a same-layer edge runs above its layer (else below): as a north or south port
   * constraint says, else as set by {@link #setFallbackUpperSameLayerEdge(boolean)}.
   */
  boolean isUpperSameLayerEdge();

  void setFallbackUpperSameLayerEdge(boolean upper);

  /**
   * Returns the layout settings of the edge, or <code>null</code> for the defaults.
   */
  EdgeLayoutDescriptor getEdgeLayoutDescriptor();

  /**
   * Returns whether the edge was reversed so that it points downward.
   */
  boolean isReversed();

  /**
   * Returns the key of the edge group at the source, or <code>null</code>.
   */
  Object getSourceGroup();

  /**
   * Returns the key of the edge group at the target, or <code>null</code>.
   */
  Object getTargetGroup();
}
