package y.layout.router;

import java.util.Comparator;

import y.base.Edge;
import y.base.Node;
import y.base.YList;
import y.geom.YPoint;
import y.layout.LayoutGraph;

/**
 * Orders edges at node by the path geometry at node's end. Straight edges of different orientation
 * compare as 0; straight edges sort before non-reversed bent edges and after reversed ones.
 */
class PathOrderComparator implements Comparator
{
  LayoutGraph graph;
  Node node;

  // Epsilon for floating point comparison
  private static final double EPSILON = 1E-7;

  // constructor, layoutgraph needed for path access
  public PathOrderComparator(LayoutGraph graph_, Node n)
  {
    graph = graph_;
    node = n;
  }

  // comparison function
  public int compare(Object o1, Object o2)
  {
    // parameters are edges
    Edge e1 = (Edge) o1;
    Edge e2 = (Edge) o2;


    // is node == source or == target?
    boolean sourceIsNode1 = node == e1.source();
    // False also when node is not the source; the path is then read from its last point.
    boolean sourceIsNode2 = node == e2.source();


    boolean edge1IsStraight;
    int firstPtNo;
    YPoint firstPt1, otherPt1;
    boolean edge1IsVertical, edge1IsReversed = false;

    // analyze first edge
    YList path1 = graph.getPathList(e1);
    // A two-point path has no bend. Every path needs at least two points, since the neighbour of
    // the end point is read.
    edge1IsStraight = (path1.size() == 2);
    // Index of the end point at node: 0 at the source, else the last index. Example: size 4 at the
    // target gives firstPtNo 3, otherPt index 2, next point index 1.
    firstPtNo = sourceIsNode1 ? 0 : path1.size() - 1;
    firstPt1 = (YPoint) path1.elementAt(firstPtNo);
    otherPt1 = (YPoint) path1.elementAt(firstPtNo + (sourceIsNode1 ? +1 : -1));

    edge1IsVertical = isVertical(firstPt1, otherPt1);

    if (!edge1IsStraight) {
      // Only bent paths have a third point from node's end; otherPt is then the first bend.
      edge1IsReversed = isReversedBend(
        firstPt1,
        otherPt1,
        (YPoint) path1.elementAt(firstPtNo + (sourceIsNode1 ? +1 : -1) +
                                 (sourceIsNode1 ? +1 : -1)));
    }


    boolean edge2IsStraight;
    int firstPtNo2;
    YPoint firstPt2, otherPt2;
    boolean edge2IsVertical, edge2IsReversed = false;


    // analyze second edge
    YList path2 = graph.getPathList(e2);
    edge2IsStraight = (path2.size() == 2);

    firstPtNo2 = sourceIsNode2 ? 0 : path2.size() - 1;
    firstPt2 = (YPoint) path2.elementAt(firstPtNo2);
    otherPt2 = (YPoint) path2.elementAt(firstPtNo2 + (sourceIsNode2 ? +1 : -1));

    edge2IsVertical = isVertical(firstPt2, otherPt2);

    if (!edge2IsStraight) {
      edge2IsReversed = isReversedBend(
        firstPt2,
        otherPt2,
        (YPoint) path2.elementAt(firstPtNo2 + (sourceIsNode2 ? +1 : -1) +
                                 (sourceIsNode2 ? +1 : -1)));
    }

    //THE ORDERING METHOD

    // both edges have no bend
    if (edge1IsStraight && edge2IsStraight) {


      // don't compare if orientation differs
      if (edge1IsVertical != edge2IsVertical) {

        return 0;
      }

      // vertical edges compare by x-coordinates, horizontal edges compare by y-coords.
      double id1 = edge1IsVertical ? firstPt1.x : firstPt1.y;
      double id2 = edge2IsVertical ? firstPt2.x : firstPt2.y;

      if (id1 < id2) {

        return -1;
      } else if (id1 > id2) {

        return 1;
      }
      // coords are equal
      else {

        return 0;
      }
    }

    // first edge has no bend
    else if (edge1IsStraight) {

      // second edge not reversed
      if (!edge2IsReversed) {

        return -1;
      }
      // second edge reversed
      else {

        return 1;
      }
    }

    // second edge has no bend
    else if (edge2IsStraight) {

      // first edge not reversed
      if (!edge1IsReversed) {

        return 1;
      }
      // first edge reversed
      else {

        return -1;
      }
    }

    // first reversed bend, second not
    else if (edge1IsReversed && !edge2IsReversed) {

      return -1;
    }

    // second reversed bend, first not
    else if (!edge1IsReversed && edge2IsReversed) {

      return 1;
    }

    // both bend the same way: compare the distance of the first bend to the node center
    else {

      // Offset of the first bend along the first segment's axis. Example: a vertical first segment
      // with the bend at y=30 and the node center at y=10 gives 20.
      double d1 = distanceToNodeCenter(otherPt1, edge1IsVertical);
      double d2 = distanceToNodeCenter(otherPt2, edge2IsVertical);

      // both reversed
      if (edge1IsReversed) {
        if (d1 < d2) {

          return -1;
        } else if (d1 > d2) {

          return 1;
        } else {

          return 0;
        }
      }

      // neither reversed
      else {
        if (d2 < d1) {

          return -1;
        } else if (d2 > d1) {

          return 1;
        } else {

          return 0;
        }
      }
    }


  }

  ////////////////////////////////////////////////////////////////

  // distance along one axis between a bend point and the center of the node
  private final double distanceToNodeCenter(YPoint p, boolean isVertical)
  {
    if (isVertical)
      return Math.abs(p.y - graph.getCenterY(node)) ;
    else
      return Math.abs(p.x - graph.getCenterX(node)) ;

  }

  ////////////////////////////////////////////////////////////////

  // returns true if the point after the first bend lies left of (first segment vertical)
  //     or                                         above (first segment horizontal)
  //     the bend
  private final boolean isReversedBend(final YPoint firstEdgePt, final YPoint otherPt, final YPoint nextEdgePt)
  {
    // Same axis test as isVertical. A next point on the bend's own line counts as reversed.
    // Example: first (0,0), bend (0,10), next (-5,10) is vertical with -5 <= 0, so reversed.
    if (Math.abs(firstEdgePt.x - otherPt.x) < Math.abs(firstEdgePt.y - otherPt.y))
    {
      return nextEdgePt.x <= otherPt.x;
    } else
    {
      return nextEdgePt.y <= otherPt.y;
    }
  }

  ////////////////////////////////////////////////////////////////

  private final boolean isVertical(final YPoint a, final YPoint b)
  {
    // Strictly smaller, so a zero-length segment or an exact 45 degree diagonal counts as
    // horizontal.
    return Math.abs(a.x-b.x) < Math.abs(a.y-b.y);
  }

}
