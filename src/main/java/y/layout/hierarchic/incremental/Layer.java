package y.layout.hierarchic.incremental;

import y.base.YList;

/**
 * One layer of a layered drawing: its nodes from left to right.
 */
public interface Layer {
  /**
   * Returns the nodes of this layer, from left to right.
   */
  YList getList();

  /**
   * Returns 0 for a layer of the graph's nodes, 2 or 3 for a layer of the group nodes of source or
   * target edge groups.
   */
  byte getType();

  /**
   * Returns the position of this layer among the layers, counted from the top.
   */
  int getIndex();

  /**
   * Orders the nodes of this layer as in the given list (which may be this layer's own list).
   */
  void setNodeOrder(YList nodes);
}
