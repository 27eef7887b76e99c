package y.view;

import java.awt.Graphics2D;

import y.base.EdgeCursor;
import y.base.NodeCursor;

/**
 * Paints a graph layer by layer: in each layer the edges, then the nodes above them. Nodes
 * paint their labels, edges theirs. At a scale below {@link #SLOPPY_SCALE}, where labels and
 * handles cannot be read, nodes are painted the fast, plain way.
 */
class DefaultGraph2DRenderer implements Graph2DRenderer {
  static final double SLOPPY_SCALE = 0.25;

  public void paint(Graphics2D g, Graph2D graph) {
    boolean sloppy = Math.abs(g.getTransform().getScaleX()) < SLOPPY_SCALE;
    for (byte layer = 0; layer <= 1; layer++) {
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        EdgeRealizer er = graph.getRealizer(ec.edge());
        if (er.getLayer() == layer) {
          er.paint(g);
        }
      }
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        NodeRealizer nr = graph.getRealizer(nc.node());
        if (nr.getLayer() == layer) {
          if (sloppy) {
            nr.paintSloppy(g);
          } else {
            nr.paint(g);
          }
        }
      }
    }
  }
}
