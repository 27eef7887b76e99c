/*
 * Holds what the layout phases know about one edge. The type and both port constraints are
 * package-visible, so ItemFactoryImpl can rewrite them in place: it sets type 4 for a direct
 * connection and swaps in temporary constraints. Reversal, edge groups and descriptor are fixed
 * when the edge is made.
 */
package y.layout.hierarchic.incremental;

import y.layout.PortConstraint;

/**
 * The layout data of an edge.
 */
class EdgeDataImpl implements EdgeData {
  byte type;
  PortConstraint spc;
  PortConstraint tpc;
  private final boolean reversed;
  private final Object sourceGroup;
  private final Object targetGroup;
  private final EdgeLayoutDescriptor descriptor;
  private boolean fallbackUpper;

  EdgeDataImpl(byte type, PortConstraint spc, PortConstraint tpc, boolean reversed, Object sourceGroup, Object targetGroup, EdgeLayoutDescriptor descriptor) {
    this.type = type;
    this.spc = spc;
    this.tpc = tpc;
    this.reversed = reversed;
    this.sourceGroup = sourceGroup;
    this.targetGroup = targetGroup;
    this.descriptor = descriptor;
  }

  public byte getType() {
    return type;
  }

  public PortConstraint getSPC() {
    return spc;
  }

  public PortConstraint getTPC() {
    return tpc;
  }

  public boolean isUpperSameLayerEdge() {
    // North is tested before south, so a north end wins over a south one: an edge with a south
    // source constraint and a north target constraint runs above.
    if (spc != null && spc.isAtNorth() || tpc != null && tpc.isAtNorth()) {
      return true;
    }
    if (spc != null && spc.isAtSouth() || tpc != null && tpc.isAtSouth()) {
      return false;
    }
    // Stays false until setFallbackUpperSameLayerEdge is called.
    return fallbackUpper;
  }

  public void setFallbackUpperSameLayerEdge(boolean upper) {
    this.fallbackUpper = upper;
  }

  public EdgeLayoutDescriptor getEdgeLayoutDescriptor() {
    return descriptor;
  }

  public boolean isReversed() {
    return reversed;
  }

  public Object getSourceGroup() {
    return sourceGroup;
  }

  public Object getTargetGroup() {
    return targetGroup;
  }
}
