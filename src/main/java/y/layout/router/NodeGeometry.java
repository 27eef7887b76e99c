package y.layout.router;

import y.base.Node;
import y.geom.YPoint;
import y.layout.LayoutGraph;

/**
 * The side of a node's box that faces a point: a vertical side lies at x, a horizontal one at y.
 */
class NodeGeometry
{
  private boolean vertical;
  private double x;
  private double y;

  /**
   * The side of the node facing p: a left or right side if p lies more beside the box than above
   * or below it, else the top or bottom side.
   */
  public NodeGeometry(LayoutGraph graph, Node v, YPoint p)
  {
    double dx = p.x - graph.getCenterX(v);
    double dy = p.y - graph.getCenterY(v);
    vertical = Math.abs(dx) >= Math.abs(dy);
    x = dx < 0 ? graph.getX(v) : graph.getX(v) + graph.getWidth(v);
    y = dy < 0 ? graph.getY(v) : graph.getY(v) + graph.getHeight(v);
  }

  public boolean isVertical()
  {
    return vertical;
  }

  public double getX()
  {
    return x;
  }

  public double getY()
  {
    return y;
  }
}
