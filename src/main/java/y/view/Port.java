package y.view;

/**
 * The end of an edge at a node, given as an offset from the node's center.
 */
public class Port {
  private double dx;
  private double dy;

  public double getOffsetX() {
    return dx;
  }

  public double getOffsetY() {
    return dy;
  }

  public void setOffsets(double dx, double dy) {
    this.dx = dx;
    this.dy = dy;
  }
}
