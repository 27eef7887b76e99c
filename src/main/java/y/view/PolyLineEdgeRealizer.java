/*
 * Paints an edge as one straight segment between each pair of consecutive points, and createCopy
 * returns the same kind, so edges copied from the graph's default realizer stay polylines.
 */
package y.view;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * An edge painted as straight lines from bend to bend.
 */
public class PolyLineEdgeRealizer extends EdgeRealizer {
  public PolyLineEdgeRealizer() {
  }

  public PolyLineEdgeRealizer(EdgeRealizer src) {
    super(src);
  }

  public EdgeRealizer createCopy() {
    return new PolyLineEdgeRealizer(this);
  }

  protected void calcPath(GeneralPath path, Point2D[] points) {
    // Reads points[0] unchecked, so points must hold at least one point.
    path.moveTo((float) points[0].getX(), (float) points[0].getY());
    for (int i = 1; i < points.length; i++) {
      path.lineTo((float) points[i].getX(), (float) points[i].getY());
    }
  }
}
