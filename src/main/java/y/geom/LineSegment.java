package y.geom;

/**
 * A straight line segment between two end points.
 */
public class LineSegment {

  private final YPoint p1;
  private final YPoint p2;

  public LineSegment(YPoint p1, YPoint p2) {
    this.p1 = p1;
    this.p2 = p2;
  }

  public YPoint getFirstEndPoint() {
    return p1;
  }

  public YPoint getSecondEndPoint() {
    return p2;
  }
}
