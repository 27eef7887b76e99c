package y.layout.router;

import java.util.Comparator;

import y.base.DataProvider;
import y.base.Edge;
import y.base.Node;

// sorts edges by the coordinate stored for their opposite node,
// lower coordinates come first
class OppositeNodeComparator implements Comparator
{
  private Node node;
  private DataProvider dataProvider;

  // node, dataProvider needed to get the connected nodes
  public OppositeNodeComparator(Node n, DataProvider dp)
  {
    node = n;
    dataProvider = dp;
  }


  // comparison function

  public int compare(Object o1, Object o2)
  {
    // parameters are edges
    Edge e1 = (Edge) o1;
    Edge e2 = (Edge) o2;

    // get the oppositenodes
    Node opp1 = e1.opposite(node);
    Node opp2 = e2.opposite(node);

    // The provider must hold a RegisterNodeData for each opposite node, and its coord info must be
    // a CoordInfo; otherwise the cast fails.
    NodeRegister.RegisterNodeData rnd1 = (NodeRegister.RegisterNodeData) dataProvider.get(opp1);
    NodeRegister.RegisterNodeData rnd2 = (NodeRegister.RegisterNodeData) dataProvider.get(opp2);

    double coord1 = ( (NodeRegister.CoordInfo) (rnd1.getCoordInfo())).coord;
    double coord2 = ( (NodeRegister.CoordInfo) (rnd2.getCoordInfo())).coord;

    // Ascending by coord; equal coords give 0, so a stable sort keeps their input order.
    if  (coord1 < coord2)
    {
      return -1;
    }
    else if  (coord1 > coord2)
    {
      return 1;
    }
    else
    {
      return 0;
    }
  }


}
