/*
 * Gives a node's slot geometries for its north, south and east sides, and its width, height, left
 * offset and layer index per layout increment. It also holds a list of attached edges reachable
 * through its first cell.
 */
package y.layout.hierarchic.incremental;

import y.base.Edge;
import y.base.EdgeList;
import y.base.ListCell;

/**
 * Slots, sizes and edges of a node.
 */
interface LayerNodeInfo {
  public ItemGeometry getNorthSlot(int north);

  public ItemGeometry getSouthSlot(int south);

  public ItemGeometry getEastSlot(int east);

  public double getWidth(int lastLayoutIncrement);

  public double getHeight(int lastLayoutIncrement);

  public double getLeftOffset(int lastLayoutIncrement);

  public int getLayerIndex(int layoutIncrement);

  public EdgeList getEdges();

  public void addEdge(Edge edge);

  public ListCell getFirstCell();
}
