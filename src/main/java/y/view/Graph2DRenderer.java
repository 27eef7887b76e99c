package y.view;

import java.awt.Graphics2D;

/**
 * Paints a graph through its realizers.
 */
public interface Graph2DRenderer {
  /**
   * Paints the graph in world coordinates.
   */
  void paint(Graphics2D g, Graph2D graph);
}
