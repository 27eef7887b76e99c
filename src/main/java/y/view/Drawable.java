package y.view;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Something painted in world coordinates on top of the graph of a view.
 */
public interface Drawable {
  /**
   * Paints this drawable in world coordinates.
   */
  void paint(Graphics2D g);

  /**
   * Returns a new rectangle around everything this drawable paints; a negative width or
   * height means it paints nothing.
   */
  Rectangle getBounds();
}
