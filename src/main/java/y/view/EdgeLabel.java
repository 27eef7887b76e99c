package y.view;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import y.base.Edge;
import y.geom.YPoint;

/**
 * A label of an edge, placed along the edge's path by its model and position. A position lies
 * near the tail (source end), the center or the head (target end) of the path, and on it or on
 * one of its sides: S positions to the left of the path's direction, T positions to the right.
 */
public class EdgeLabel extends YLabel {
  /** Models: the positions a label may take. */
  public static final byte TWO_POS = 0;
  public static final byte CENTERED = 1;
  public static final byte SIX_POS = 2;
  public static final byte THREE_CENTER = 3;
  public static final byte FREE = 4;
  public static final byte CENTER_SLIDER = 5;
  public static final byte SIDE_SLIDER = 6;

  /** Positions. */
  public static final byte HEAD = 10;
  public static final byte TAIL = 11;
  public static final byte CENTER = 12;
  public static final byte SHEAD = 13;
  public static final byte THEAD = 14;
  public static final byte STAIL = 15;
  public static final byte TTAIL = 16;
  public static final byte SCENTR = 17;
  public static final byte TCENTR = 18;
  public static final byte ANYWHERE = 99;

  /** Distance of a side label from the path. */
  static final double DISTANCE = 2;

  EdgeRealizer realizer;
  private double offsetX;
  private double offsetY;

  /** Creates a label on the center of its edge. */
  public EdgeLabel() {
    model = CENTERED;
    position = CENTER;
  }

  /** Creates a label like <code>src</code>, not yet bound to a realizer. */
  public EdgeLabel(EdgeLabel src) {
    super(src);
    offsetX = src.offsetX;
    offsetY = src.offsetY;
  }

  /** Returns the edge the label belongs to, or <code>null</code>. */
  public Edge getEdge() {
    return realizer != null ? realizer.getEdge() : null;
  }

  /**
   * Returns the positions the label's model offers; the free model offers none, its
   * parameter is an offset from the source point.
   */
  public byte[] getLabelModel() {
    switch (model) {
      case TWO_POS:
        return new byte[] {SCENTR, TCENTR};
      case SIX_POS:
      case SIDE_SLIDER:
        return new byte[] {STAIL, SCENTR, SHEAD, TTAIL, TCENTR, THEAD};
      case THREE_CENTER:
      case CENTER_SLIDER:
        return new byte[] {TAIL, CENTER, HEAD};
      case FREE:
        return new byte[0];
      default:
        return new byte[] {CENTER};
    }
  }

  /**
   * Returns the parameter of the label's model that puts the label's upper left corner nearest
   * to (x, y): a position (a Byte), or for the free model the offset (a YPoint).
   * Returns <code>null</code> if the edge is not in a graph.
   */
  public Object getBestModelParameterForLocation(double x, double y) {
    if (getEdge() == null || getEdge().getGraph() == null) {
      return null;
    }
    if (model == FREE) {
      Point2D s = realizer.getPathPoints()[0];
      return new YPoint(x - s.getX(), y - s.getY());
    }
    Rectangle2D.Double size = getBox();
    byte[] positions = getLabelModel();
    Object best = null;
    double bestDist = Double.MAX_VALUE;
    for (int i = 0; i < positions.length; i++) {
      Rectangle2D.Double b = placeBox(size.width, size.height, positions[i]);
      double d = Point2D.distance(b.x, b.y, x, y);
      if (d < bestDist) {
        bestDist = d;
        best = new Byte(positions[i]);
      }
    }
    return best;
  }

  /** Sets the position (a Byte) or the free offset (a YPoint). */
  public void setModelParameter(Object parameter) {
    if (parameter instanceof YPoint) {
      offsetX = ((YPoint) parameter).x;
      offsetY = ((YPoint) parameter).y;
    } else {
      position = ((Byte) parameter).byteValue();
    }
  }

  Rectangle2D.Double placeBox(double width, double height) {
    if (getEdge() == null || getEdge().getGraph() == null) {
      return null;
    }
    return placeBox(width, height, position);
  }

  /** Returns the box of the given size at the given position along the path. */
  private Rectangle2D.Double placeBox(double width, double height, byte pos) {
    Point2D[] p = realizer.getPathPoints();
    if (model == FREE) {
      return new Rectangle2D.Double(p[0].getX() + offsetX, p[0].getY() + offsetY, width, height);
    }
    double ratio = pos == TAIL || pos == STAIL || pos == TTAIL ? 0.15 : pos == HEAD || pos == SHEAD || pos == THEAD ? 0.85 : 0.5;
    int side = pos == SHEAD || pos == STAIL || pos == SCENTR ? -1 : pos == THEAD || pos == TTAIL || pos == TCENTR ? 1 : 0;
    double length = 0;
    for (int i = 1; i < p.length; i++) {
      length += p[i - 1].distance(p[i]);
    }
    // walk to the segment holding the point at the ratio of the path length
    double rest = ratio * length;
    int i = 1;
    while (i < p.length - 1 && rest > p[i - 1].distance(p[i])) {
      rest -= p[i - 1].distance(p[i]);
      i++;
    }
    double segment = p[i - 1].distance(p[i]);
    double dx = segment > 0 ? (p[i].getX() - p[i - 1].getX()) / segment : 1;
    double dy = segment > 0 ? (p[i].getY() - p[i - 1].getY()) / segment : 0;
    // the normal (dy, -dx) points to the left of the direction; a side label keeps its
    // distance from the path with the half of its box that faces the path
    double shift = side * (DISTANCE + Math.abs(dy) * width / 2 + Math.abs(dx) * height / 2);
    double cx = p[i - 1].getX() + dx * rest - dy * shift;
    double cy = p[i - 1].getY() + dy * rest + dx * shift;
    return new Rectangle2D.Double(cx - width / 2, cy - height / 2, width, height);
  }
}
