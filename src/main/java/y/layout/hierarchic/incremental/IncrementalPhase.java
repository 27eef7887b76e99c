/*
 * Declares hooks of the incremental hierarchic layout. Each hook receives the layout graph, and
 * most also receive the layers, the per-item layout data and an item factory for creating group
 * nodes, dummy edges and layers. Two hooks act on one node, edge and layer, for inserting and
 * placing an edge dummy. Call order and effects are left to implementations.
 */
package y.layout.hierarchic.incremental;

import y.base.Edge;
import y.base.Node;
import y.layout.LayoutGraph;

/**
 * Stage callbacks of the incremental hierarchic layout.
 */
interface IncrementalPhase {
  void prepare(LayoutGraph graph, Layers layers, LayoutDataProvider layoutDataProvider);

  void insertEdgeDummy(LayoutGraph graph, Layer layer, EdgeData edgeData, ItemFactory itemFactory, Node node, Edge edge);

  void placeEdgeDummy(LayoutGraph graph, Layer layer, EdgeData edgeData, ItemFactory itemFactory, Node node, Edge edge);

  void createGroupNodes(LayoutGraph graph, Layers layers, LayoutDataProvider layoutDataProvider, ItemFactory itemFactory);

  void createDummyEdges(LayoutGraph graph, Layers layers, LayoutDataProvider layoutDataProvider, ItemFactory itemFactory);

  void processLayers(LayoutGraph graph, Layers layers, LayoutDataProvider layoutDataProvider, ItemFactory itemFactory);

  void restoreOrder(LayoutGraph graph, Layers layers, LayoutDataProvider layoutDataProvider, ItemFactory itemFactory);

  void finishLayers(LayoutGraph graph, Layers layers, LayoutDataProvider layoutDataProvider, ItemFactory itemFactory);

  void applyEdgeLayouts(LayoutGraph graph, Layers layers, LayoutDataProvider layoutDataProvider, ItemFactory itemFactory);
}
