package y.view;

import java.awt.geom.Rectangle2D;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.layout.EdgeLayout;
import y.layout.LayoutGraph;
import y.layout.NodeLayout;

/**
 * The visual graph. Every node has a {@link NodeRealizer} and every edge an {@link EdgeRealizer};
 * these are also its node and edge layouts, so layouters run on a Graph2D directly.
 * A new node or edge gets a copy of the default realizer. The graph repaints the views that show it.
 */
public class Graph2D extends LayoutGraph {
  private final NodeMap nodeRealizers = createNodeMap();
  private final EdgeMap edgeRealizers = createEdgeMap();
  private final NodeRealizer defaultNodeRealizer = new ShapeNodeRealizer();
  private final EdgeRealizer defaultEdgeRealizer = new PolyLineEdgeRealizer();
  private final List views = new ArrayList(2);
  private URL url;

  public Graph2D() {
  }

  public NodeLayout getLayout(Node v) {
    return getRealizer(v);
  }

  public EdgeLayout getLayout(Edge e) {
    return getRealizer(e);
  }

  public NodeRealizer getRealizer(Node v) {
    return (NodeRealizer) nodeRealizers.get(v);
  }

  public EdgeRealizer getRealizer(Edge e) {
    return (EdgeRealizer) edgeRealizers.get(e);
  }

  public Rectangle2D[] getLabelBoxes(Node v) {
    Rectangle2D[] boxes = new Rectangle2D[getRealizer(v).labelCount()];
    for (int i = 0; i < boxes.length; i++) {
      boxes[i] = getRealizer(v).getLabel(i).getBox();
    }
    return boxes;
  }

  public Rectangle2D[] getLabelBoxes(Edge e) {
    Rectangle2D[] boxes = new Rectangle2D[getRealizer(e).labelCount()];
    for (int i = 0; i < boxes.length; i++) {
      boxes[i] = getRealizer(e).getLabel(i).getBox();
    }
    return boxes;
  }

  /** Puts the label there by the free model. */
  public void setLabelLocation(Edge e, int index, double x, double y) {
    EdgeLabel label = getRealizer(e).getLabel(index);
    label.setModel(EdgeLabel.FREE);
    label.setModelParameter(label.getBestModelParameterForLocation(x, y));
  }

  /**
   * Binds the realizer to the node, in place of its former one.
   */
  public void setRealizer(Node v, NodeRealizer r) {
    r.setNode(v);
    nodeRealizers.set(v, r);
  }

  /**
   * Creates a node with a copy of the default node realizer.
   */
  public Node createNode() {
    return createNode(defaultNodeRealizer.createCopy());
  }

  /**
   * Creates a node bound to the given realizer.
   */
  public Node createNode(NodeRealizer r) {
    Node v = super.createNode();
    setRealizer(v, r);
    return v;
  }

  /**
   * Creates an edge with a copy of the default edge realizer.
   */
  public Edge createEdge(Node v, Node w) {
    return createEdge(v, w, defaultEdgeRealizer.createCopy());
  }

  /**
   * Creates an edge bound to the given realizer. A realizer another graph still holds is
   * bound to the new edge all the same.
   */
  public Edge createEdge(Node v, Node w, EdgeRealizer r) {
    Edge e = super.createEdge(v, w);
    r.edge = e;
    edgeRealizers.set(e, r);
    return e;
  }

  public NodeRealizer getDefaultNodeRealizer() {
    return defaultNodeRealizer;
  }

  public EdgeRealizer getDefaultEdgeRealizer() {
    return defaultEdgeRealizer;
  }

  /**
   * Puts every node and edge on the given paint layer.
   * @see DefaultGraph2DRenderer
   */
  public void setLayerAll(byte layer) {
    for (NodeCursor nc = nodes(); nc.ok(); nc.next()) {
      getRealizer(nc.node()).setLayer(layer);
    }
    for (EdgeCursor ec = edges(); ec.ok(); ec.next()) {
      getRealizer(ec.edge()).setLayer(layer);
    }
  }

  /** Called by a view that shows this graph. */
  void registerView(Graph2DView view) {
    views.add(view);
  }

  /**
   * Repaints every view that shows this graph.
   */
  public void updateViews() {
    for (int i = 0; i < views.size(); i++) {
      ((Graph2DView) views.get(i)).updateView();
    }
  }

  /**
   * Returns the URL the graph was read from, the base of relative resource names; or <code>null</code>.
   */
  public URL getURL() {
    return url;
  }

  public void setURL(URL url) {
    this.url = url;
  }
}
