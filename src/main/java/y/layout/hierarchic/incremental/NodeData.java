package y.layout.hierarchic.incremental;

import y.base.Edge;
import y.base.ListCell;
import y.base.Node;

/**
 * What the phases of the layered layout know about a node.
 */
public interface NodeData {
  /**
   * Returns 0 for a node of the graph, 1 for a dummy node of a long edge, 8 or 9 for the group
   * node of a source or a target edge group.
   */
  byte getType();

  int getLayer();

  /**
   * Returns the position of the node in its layer, counted from the left.
   */
  int getPosition();

  /**
   * Returns the number of same-layer edges at the node.
   */
  int sameLayerEdgeCount();

  /**
   * Returns the first cell of the list of same-layer edges at the node, or <code>null</code>.
   */
  ListCell getFirstSameLayerEdgeCell();

  /**
   * Returns the lane of the node, or <code>null</code> if it has none.
   */
  SwimLaneDescriptor getSwimLaneDescriptor();

  IncrementalHint getIncrementalHint();

  /**
   * Returns the layout settings of the node, or <code>null</code> for the defaults.
   */
  NodeLayoutDescriptor getNodeLayoutDescriptor();

  /**
   * Returns the node a side dummy (types 2 and 3) stands beside.
   */
  Node getAssociatedNode();

  /**
   * Returns the edge a dummy node belongs to.
   */
  Edge getAssociatedEdge();
}
