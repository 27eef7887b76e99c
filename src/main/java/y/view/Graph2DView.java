package y.view;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A Swing component that shows a {@link Graph2D}. Its canvas paints the background, the graph
 * and the {@link Drawable}s through a world-to-view transform: a zoom factor and the world point
 * at the upper left corner. The canvas hands its mouse events to the view's {@link ViewMode}s.
 * Editor components live in the editor container, which takes no room of its own: they are
 * painted into the graph by drawables.
 */
public class Graph2DView extends JComponent {
  /** Drawing mode that paints the graph once and then reuses the picture, while drawables change. */
  static final int BUFFERED_GRAPH = 3;

  private final Graph2D graph;
  private final Graph2DCanvas canvas;
  private final JPanel editorContainer = new JPanel(null);
  private final BackgroundRenderer backgroundRenderer = new DefaultBackgroundRenderer(this);
  private final Graph2DRenderer graph2DRenderer = new DefaultGraph2DRenderer();
  private final CompositeDrawable drawables = new CompositeDrawable();
  private double zoom = 1;
  private double viewX;
  private double viewY;
  int drawingMode;

  public Graph2DView(Graph2D graph) {
    this.graph = graph;
    graph.registerView(this);
    setLayout(null);
    setBackground(Color.white);
    canvas = new Graph2DCanvas(this);
    editorContainer.setOpaque(false);
    add(editorContainer);
    add(canvas);
  }

  /** The canvas always fills the view. */
  public void setBounds(int x, int y, int width, int height) {
    super.setBounds(x, y, width, height);
    canvas.setBounds(0, 0, width, height);
  }

  public Graph2D getGraph2D() {
    return graph;
  }

  /** Returns the component that paints the graph and receives the mouse and key events. */
  public JComponent getCanvasComponent() {
    return canvas;
  }

  /** Returns the container that holds the editor components of the view. */
  public Container getEditorContainer() {
    return editorContainer;
  }

  public BackgroundRenderer getBackgroundRenderer() {
    return backgroundRenderer;
  }

  public Graph2DRenderer getGraph2DRenderer() {
    return graph2DRenderer;
  }

  /**
   * Adds the mode; it receives the mouse events of the canvas from now on.
   */
  public void addViewMode(ViewMode mode) {
    mode.setActiveView(this);
    canvas.addMouseListener(mode);
    canvas.addMouseMotionListener(mode);
    mode.activate(true);
  }

  public void removeViewMode(ViewMode mode) {
    canvas.removeMouseListener(mode);
    canvas.removeMouseMotionListener(mode);
    mode.activate(false);
  }

  public void addDrawable(Drawable d) {
    drawables.addDrawable(d);
    updateView();
  }

  public void removeDrawable(Drawable d) {
    drawables.removeDrawable(d);
    updateView();
  }

  /**
   * Sets how the canvas paints: 0 paints everything each time, 3 paints the graph once and reuses
   * the picture while only the drawables change.
   */
  public void setDrawingMode(int mode) {
    drawingMode = mode;
    canvas.graphImage = null;
    updateView();
  }

  /** Repaints the view. */
  public void updateView() {
    canvas.repaint();
  }

  public Cursor getViewCursor() {
    return canvas.getCursor();
  }

  public void setViewCursor(Cursor cursor) {
    canvas.setCursor(cursor);
  }

  public double getZoom() {
    return zoom;
  }

  /** Sets the zoom factor; the center stays. */
  public void setZoom(double zoom) {
    Point2D c = getCenter();
    this.zoom = zoom;
    setCenter(c.getX(), c.getY());
  }

  /** Returns the world point at the center of the view. */
  public Point2D getCenter() {
    return new Point2D.Double(viewX + getWidth() / (2 * zoom), viewY + getHeight() / (2 * zoom));
  }

  /** Moves the world point to the center of the view. */
  public void setCenter(double x, double y) {
    viewX = x - getWidth() / (2 * zoom);
    viewY = y - getHeight() / (2 * zoom);
  }

  /** Sets zoom and center so that the world rectangle just fits the view. */
  public void zoomToArea(double x, double y, double w, double h) {
    zoom = Math.min(getWidth() / w, getHeight() / h);
    setCenter(x + w / 2, y + h / 2);
  }

  /**
   * Sets zoom and center at once. The view jumps there: <code>animated</code> is not honored.
   */
  public void focusView(double zoom, Point2D center, boolean animated) {
    this.zoom = zoom;
    setCenter(center.getX(), center.getY());
  }

  /** Returns the world rectangle that the view shows. */
  public Rectangle getVisibleRect() {
    int x = (int) Math.floor(viewX);
    int y = (int) Math.floor(viewY);
    return new Rectangle(x, y, (int) Math.ceil(viewX + getWidth() / zoom) - x,
                         (int) Math.ceil(viewY + getHeight() / zoom) - y);
  }

  public double toWorldCoordX(int x) {
    return viewX + x / zoom;
  }

  public double toWorldCoordY(int y) {
    return viewY + y / zoom;
  }

  /** Turns the graphics from view to world coordinates. */
  void toWorld(Graphics2D g) {
    g.scale(zoom, zoom);
    g.translate(-viewX, -viewY);
  }

  /** Prepares the graphics, in world coordinates, for painting the graph: smooth lines and text. */
  void setRenderingHints(Graphics2D g) {
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
  }

  /** Paints the drawables over the graph, in world coordinates. */
  void paintDrawables(Graphics2D g) {
    drawables.paint(g);
  }
}
