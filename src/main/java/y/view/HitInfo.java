package y.view;

import y.base.Node;
import y.base.NodeCursor;

/**
 * The result of hit-testing a graph at a point in world coordinates.
 */
public class HitInfo {
  private Node hitNode;

  /**
   * Hit-tests the nodes of the graph at (x, y). Of several nodes there, the one painted last
   * (on top) is hit.
   */
  public HitInfo(Graph2D graph, double x, double y) {
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      if (graph.getRealizer(nc.node()).contains(x, y)) {
        hitNode = nc.node();
      }
    }
  }

  /**
   * Returns the topmost node at the point, or <code>null</code>.
   */
  public Node getHitNode() {
    return hitNode;
  }
}
