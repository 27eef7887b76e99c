package y.layout.router;

import java.util.HashMap;
import java.util.Map;

import y.base.Node;
import y.base.NodeCursor;
import y.layout.LayoutGraph;
import y.util.DataProviderAdapter;

/**
 * Registers the center coordinate of every node along one axis; as a node data provider it
 * yields the {@link RegisterNodeData} of a node.
 */
class NodeRegister extends DataProviderAdapter
{
  private Map data = new HashMap();

  public NodeRegister(LayoutGraph graph, boolean xAxis)
  {
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
    {
      Node v = nc.node();
      CoordInfo info = new CoordInfo();
      info.coord = xAxis ? graph.getCenterX(v) : graph.getCenterY(v);
      data.put(v, new RegisterNodeData(info));
    }
  }

  public Object get(Object node)
  {
    return data.get(node);
  }

  /** What is registered for one node. */
  static class RegisterNodeData
  {
    private CoordInfo coordInfo;

    RegisterNodeData(CoordInfo info)
    {
      coordInfo = info;
    }

    public Object getCoordInfo()
    {
      return coordInfo;
    }
  }

  /** A registered coordinate. */
  static class CoordInfo
  {
    double coord;
  }
}
