package y.layout.hierarchic.incremental;

import y.layout.LayoutGraph;

/**
 * Gives the nodes of ordered layers their coordinates.
 */
public interface NodePlacer {
  /**
   * Places the layers one below the other, without gaps.
   */
  void assignLayerCoordinates(LayoutGraph graph, LayoutDataProvider provider, Layers layers);

  /**
   * Places the nodes of each layer from left to right, at least the calculator's distances apart.
   */
  void assignSequenceCoordinates(LayoutGraph graph, LayoutDataProvider provider, Layers layers, DrawingDistanceCalculator calculator);
}
