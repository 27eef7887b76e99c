package y.view;

/**
 * A control point of an edge, in world coordinates.
 */
public class Bend {
  private double x;
  private double y;

  Bend(double x, double y) {
    this.x = x;
    this.y = y;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public void moveTo(double x, double y) {
    this.x = x;
    this.y = y;
  }
}
