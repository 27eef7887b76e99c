package y.geom;

import java.awt.Rectangle;
import java.awt.geom.Line2D;

/**
 * Geometric helper functions.
 */
public class Geom {

  /**
   * Tells whether the segment (x1,y1)-(x2,y2) and the segment (x3,y3)-(x4,y4) have a point in
   * common, touching end points included.
   */
  public static boolean linesIntersect(double x1, double y1, double x2, double y2,
                                       double x3, double y3, double x4, double y4) {
    return Line2D.linesIntersect(x1, y1, x2, y2, x3, y3, x4, y4);
  }

  /**
   * Writes the union of r1 and r2 into dest, which may be one of them. A rectangle with a negative
   * width or height is empty and adds nothing; if both are empty, dest becomes empty too.
   */
  public static void calcUnion(Rectangle r1, Rectangle r2, Rectangle dest) {
    dest.setBounds(r1.union(r2));
  }
}
