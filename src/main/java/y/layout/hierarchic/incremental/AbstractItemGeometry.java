/*
 * Describes the geometry of a row or column of edge positions. It keeps base offsets, step sizes
 * and insets, and counts its edges to size the extent. getStart and getEnd derive that extent from
 * the edge count. nextX and nextY hand out successive positions from cursors, and every parameter
 * setter resets those cursors. getPoint maps a coordinate pair through the subclass's computeX and
 * computeY.
 */
package y.layout.hierarchic.incremental;

import y.base.Edge;
import y.base.EdgeList;
import y.geom.YPoint;

abstract class AbstractItemGeometry implements ItemGeometry {
  /**
   * Created lazily by getEdges. While it is null, getEdgeCount reports zero and nothing is
   * allocated.
   */
  private EdgeList edges;
  protected double baseX = 0;
  protected double stepX = 10;
  protected double baseY = 0;

  protected double stepY = 10;
  protected double topInset = 0;
  protected double bottomInset;
  protected double width = 20;
  protected double rightInset;

  private double cursorY;
  private double cursorX;

  public AbstractItemGeometry() {
    resetCursors();
  }

  /**
   * With t edges this is baseY + topInset + (t - 1) * stepY, the y that the t-th nextY call
   * returns after a reset. For example, baseY 0, topInset 5, stepY 10 and three edges give 25;
   * with no edges the result is just baseY.
   */
  public double getStartY() {
    int t = getEdgeCount();
    if (t < 1) {
      return baseY;
    }
    return baseY + topInset + (t - 1) * stepY;
  }

  public double getStartX() {
    int t = getEdgeCount();
    if (t < 1) {
      return baseX;
    }
    return baseX + width + (t - 1) * stepX;
  }

  public double getEndY() {
    int t = getEdgeCount();
    if (t < 1) {
      return baseY;
    }
    return baseY + topInset + (t - 1) * stepY + bottomInset;
  }

  /**
   * Same pattern on x, with width as the leading inset plus rightInset. For example, baseX 0,
   * width 20, stepX 10, rightInset 0 and three edges give 40.
   */
  public double getEndX() {
    int t = getEdgeCount();
    if (t < 1) {
      return baseX;
    }
    return baseX + width + (t - 1) * stepX + rightInset;
  }

  /**
   * Every setter calls this, so changing any parameter restarts both position sequences at their
   * first value.
   */
  public void resetCursors() {
    cursorY = baseY + topInset;
    cursorX = baseX + width;
  }

  /**
   * Returns the cursor and then advances it by stepY. After a reset, calls yield baseY + topInset,
   * then that plus stepY, and so on.
   */
  public double nextY() {
    double result = cursorY;
    cursorY += stepY;
    return result;
  }

  public double nextX() {
    double result = cursorX;
    cursorX += stepX;
    return result;
  }

  public void setTopInset(double topInset) {
    this.topInset = topInset;
    resetCursors();
  }

  public void setWidth(double width) {
    this.width = width;
    resetCursors();
  }

  public void setBaseY(double baseY) {
    this.baseY = baseY;
    resetCursors();
  }

  /**
   * Also overwrites bottomInset with the step, so a different bottom inset must be set after this
   * call.
   */
  public void setStepY(double stepY) {
    this.bottomInset = stepY;
    this.stepY = stepY;
    resetCursors();
  }

  public void setBottomInset(double bottomInset) {
    this.bottomInset = bottomInset;
    resetCursors();
  }

  public void setBaseX(double baseX) {
    this.baseX = baseX;
    resetCursors();
  }

  /**
   * Also sets stepX to the same value; setRightGap changes only the right inset.
   */
  public void setRightInset(double rightInset) {
    this.rightInset = rightInset;
    this.stepX = rightInset;
    resetCursors();
  }

  public void setRightGap(double rightInset) {
    this.rightInset = rightInset;
    resetCursors();
  }

  public void addEdgeLast(Edge edge) {
    getEdges().addLast(edge);
  }

  public int getEdgeCount() {
    return ((edges != null) ? edges.size() : 0);
  }

  public EdgeList getEdges() {
    if (edges == null) {
      edges = new EdgeList();
    }
    return edges;
  }

  /**
   * Both coordinates come from the subclass's mapping of the same input pair.
   */
  public YPoint getPoint(double x, double y) {
    return new YPoint(computeX(x, y), computeY(x, y));
  }

  public void addEdgeFirst(Edge edge) {
    getEdges().addFirst(edge);
  }

  public abstract double computeY(double x, double y);

  public abstract double computeX(double x, double y);
}
