package y.geom;

import java.util.List;

/**
 * An immutable polyline: a sequence of points joined by line segments.
 */
public class YPointPath {

  private final YPoint[] points;

  /**
   * Creates a path through the points (YPoint) of the given list, in list order.
   */
  public YPointPath(List points) {
    this.points = (YPoint[]) points.toArray(new YPoint[points.size()]);
  }

  /**
   * Returns the number of points.
   */
  public int length() {
    return points.length;
  }

  /**
   * Returns the segment from point i to point i+1; <code>length()-2</code> is the last one.
   */
  public LineSegment getLineSegment(int i) {
    return new LineSegment(points[i], points[i + 1]);
  }

  /**
   * Returns the same points in reverse order.
   */
  public YPointPath createReverse() {
    YPoint[] reversed = new YPoint[points.length];
    for (int i = 0; i < points.length; i++) {
      reversed[i] = points[points.length - 1 - i];
    }
    return new YPointPath(java.util.Arrays.asList(reversed));
  }

  /**
   * Returns the points in a new array.
   */
  public YPoint[] toArray() {
    return points.clone();
  }
}
