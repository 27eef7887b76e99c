package y.layout.router;

import java.util.Comparator;

import y.base.DataProvider;
import y.base.Edge;
import y.base.Node;
import y.geom.YPoint;

/**
 *
 * The purpose of this comparator is to sort edges by the one-dimensional
 * distance between the geometry of their opposite node and a reference point.
 * Edges whose opposite node has no geometry are sorted first.
 */
class DistanceComparator implements Comparator
{
  private YPoint point;
  private Node node;
  private DataProvider dataProvider;

  /**
   * The constructor leaves node null. compare passes node to opposite, so call setNode before
   * sorting.
   */
  public DistanceComparator(YPoint p_point, DataProvider provider)
  {
    this.point = p_point;
    this.dataProvider = provider;
  }


  /**
   * Set the point that should be used for the computations.
   */
  public void setPoint(YPoint point)
  {
    this.point = point;
  }


  /**
   * Set the node that should be used for the distance computations.
   */
  public void setNode(Node p_node)
  {
    this.node = p_node;
  }


  /**
   * Sets the provider that holds the NodeGeometry instances.
   */
  public void setDataProvider(DataProvider provider)
  {
    this.dataProvider = provider;
  }



  // comparison function
  public int compare(Object o1, Object o2)
  {
    // parameters are edges
    Edge e1 = (Edge) o1;
    Edge e2 = (Edge) o2;

    // get the oppositenode of both edges
    NodeGeometry o1ng = (NodeGeometry) dataProvider.get(e1.opposite(node));
    NodeGeometry o2ng = (NodeGeometry) dataProvider.get(e2.opposite(node));
    // An edge whose opposite node has no geometry sorts first.
    if (o1ng == null) return o2ng == null ? 0 : -1;
    if (o2ng == null) return 1;

    double distance1, distance2;

    // Each edge uses its own geometry's orientation: vertical compares x, otherwise y. Example: a
    // vertical geometry at x=40 with point x=10 gives 30.
    if (o1ng.isVertical())
    {
      distance1 = Math.abs(o1ng.getX() - point.x);
    }
    else
    {
      distance1 = Math.abs(o1ng.getY() - point.y);
    }


    if (o2ng.isVertical())
    {
      distance2 = Math.abs(o2ng.getX() - point.x);
    }
    else
    {
      distance2 = Math.abs(o2ng.getY() - point.y);
    }

    if (distance1 < distance2)
    {
      return -1;
    }
    else if (distance1 > distance2)
    {
      return 1;
    }
    else
    {
      return 0;
    }
  }

}
