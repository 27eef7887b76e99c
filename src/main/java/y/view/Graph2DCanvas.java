package y.view;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * The canvas of a {@link Graph2DView}: it paints the background, the graph and the drawables
 * in world coordinates, and its mouse listeners are the view's modes.
 */
class Graph2DCanvas extends JComponent {
  private final Graph2DView view;
  /** The picture of background and graph, kept while the view's drawing mode reuses it. */
  BufferedImage graphImage;

  Graph2DCanvas(Graph2DView view) {
    this.view = view;
    setOpaque(true);
    setFocusable(true);
  }

  /**
   * Paints a one-line mark, if there is one, with its baseline starting at (x, y).
   */
  static void c(String mark, Graphics2D g, double x, double y) {
    if (mark != null) {
      g.setColor(Color.black);
      g.drawString(mark, (float) x, (float) y);
    }
  }

  protected void paintComponent(Graphics g) {
    Graphics2D g2 = (Graphics2D) g.create();
    if (view.drawingMode == Graph2DView.BUFFERED_GRAPH) {
      if (graphImage == null) {
        graphImage = new BufferedImage(Math.max(1, getWidth()), Math.max(1, getHeight()), BufferedImage.TYPE_INT_RGB);
        Graphics2D ig = graphImage.createGraphics();
        paintGraph(ig);
        ig.dispose();
      }
      g2.drawImage(graphImage, 0, 0, null);
      view.toWorld(g2);
    } else {
      paintGraph(g2);
    }
    view.paintDrawables(g2);
    g2.dispose();
  }

  /** Paints background and graph, and leaves the graphics in world coordinates. */
  private void paintGraph(Graphics2D g) {
    view.toWorld(g);
    Rectangle r = view.getVisibleRect();
    view.getBackgroundRenderer().paint(g, r.x, r.y, r.width, r.height);
    view.setRenderingHints(g);
    view.getGraph2DRenderer().paint(g, view.getGraph2D());
  }
}
