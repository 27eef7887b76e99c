package y.geom;

/**
 * An immutable point in the plane. Points with the same coordinates are equal, so points can
 * serve as hash keys.
 */
public class YPoint {

  /** The point (0,0). */
  public static final YPoint ORIGIN = new YPoint(0, 0);

  public final double x;
  public final double y;

  public YPoint(double x, double y) {
    this.x = x;
    this.y = y;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public boolean equals(Object o) {
    if (!(o instanceof YPoint)) {
      return false;
    }
    YPoint p = (YPoint) o;
    return x == p.x && y == p.y;
  }

  public int hashCode() {
    // + 0.0 turns -0.0 into 0.0, which equals() takes as the same coordinate
    long bits = Double.doubleToLongBits(x + 0.0) * 31 + Double.doubleToLongBits(y + 0.0);
    return (int) (bits ^ (bits >>> 32));
  }
}
