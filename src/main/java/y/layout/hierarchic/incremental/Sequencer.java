package y.layout.hierarchic.incremental;

import y.layout.LayoutGraph;

/**
 * Orders the nodes within their layers.
 */
public interface Sequencer {
  void sequenceNodeLayers(LayoutGraph graph, Layers layers, LayoutDataProvider dataProvider, ItemFactory itemFactory);
}
