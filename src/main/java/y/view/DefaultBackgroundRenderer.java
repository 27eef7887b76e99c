package y.view;

import java.awt.Graphics2D;

/**
 * Fills the background with the background colour of its view.
 */
class DefaultBackgroundRenderer implements BackgroundRenderer {
  private final Graph2DView view;

  DefaultBackgroundRenderer(Graph2DView view) {
    this.view = view;
  }

  public void paint(Graphics2D g, int x, int y, int w, int h) {
    g.setColor(view.getBackground());
    g.fillRect(x, y, w, h);
  }
}
