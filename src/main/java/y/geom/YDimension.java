package y.geom;

/**
 * An immutable size: a width and a height.
 */
public class YDimension {

  public final double width;
  public final double height;

  public YDimension(double width, double height) {
    this.width = width;
    this.height = height;
  }
}
