package y.layout.hierarchic.incremental;

import y.base.Node;
import y.layout.LayoutGraph;

/**
 * Tells how far apart neighbouring nodes of a layer must be.
 */
public interface DrawingDistanceCalculator {
  /**
   * Called before the node placer asks for distances.
   */
  void initialize(LayoutGraph graph, Layers layers, LayoutDataProvider dataProvider);

  /**
   * Returns the least distance between the right border of <code>left</code> and the left border of
   * <code>right</code>; either is <code>null</code> at the border of the layer. A negative value
   * means no demand.
   */
  double getMinDistance(LayoutGraph graph, Layer layer, LayoutDataProvider dataProvider, Node left, Node right);

  /**
   * Called when the node placer is done.
   */
  void dispose(LayoutGraph graph, Layers layers, LayoutDataProvider dataProvider);
}
