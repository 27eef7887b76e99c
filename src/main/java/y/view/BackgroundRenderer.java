package y.view;

import java.awt.Graphics2D;

/**
 * Paints the background of a view.
 */
public interface BackgroundRenderer {
  /**
   * Paints the background of the given rectangle in world coordinates.
   */
  void paint(Graphics2D g, int x, int y, int w, int h);
}
