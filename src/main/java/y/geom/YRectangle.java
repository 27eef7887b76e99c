package y.geom;

/**
 * An immutable rectangle given by its upper left corner and its size.
 */
public class YRectangle {

  public final double x;
  public final double y;
  public final double width;
  public final double height;

  public YRectangle(double x, double y, double width, double height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }
}
