package y.io.gml;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import y.base.Edge;
import y.base.Node;
import y.geom.YPoint;
import y.util.D;
import y.view.EdgeLabel;
import y.view.EdgeRealizer;
import y.view.Graph2D;

/**
 * Parses an edge section: the ids of its <code>source</code> and <code>target</code> nodes,
 * the line colour <code>fill</code> and the path from the graphics section, whose
 * <code>Line</code> holds the points from the source point over the bends to the target point,
 * and the labels from the LabelGraphics sections. It creates the edge and registers it under its id.
 */
public class EdgeParser extends ItemParser {
  private final Graph2D graph;
  private final Map id2Node;
  private final Map id2Edge;
  private final ItemParser edgeGraphics = new ItemParser();
  private final List points = new ArrayList();
  private final NodeParser.LabelList labels = new NodeParser.LabelList();
  private Edge edge;

  public EdgeParser(Graph2D graph, Map id2Node, Map id2Edge) {
    this.graph = graph;
    this.id2Node = id2Node;
    this.id2Edge = id2Edge;
    ItemParser point = new ItemParser() {
      public void end() {
        points.add(new YPoint(getDouble("x"), getDouble("y")));
      }
    };
    ItemParser line = new ItemParser();
    line.addChild("point", point);
    edgeGraphics.addChild("Line", line);
    addChild("graphics", edgeGraphics);
    addChild("LabelGraphics", labels);
  }

  public void begin() {
    super.begin();
    edgeGraphics.begin();
    points.clear();
    labels.maps.clear();
    edge = null;
  }

  public void end() {
    Node s = (Node) id2Node.get(attributes.get("source"));
    Node t = (Node) id2Node.get(attributes.get("target"));
    if (s == null || t == null) {
      D.bug(this, "No end node for edge " + attributes.get("id"));
      return;
    }
    EdgeRealizer er = graph.getDefaultEdgeRealizer().createCopy();
    edge = graph.createEdge(s, t, er);
    er.setLineColor(NodeParser.color(edgeGraphics, "fill", er.getLineColor()));
    if (points.size() > 1) {
      graph.setSourcePointAbs(edge, (YPoint) points.get(0));
      graph.setTargetPointAbs(edge, (YPoint) points.get(points.size() - 1));
      for (int i = 1; i < points.size() - 1; i++) {
        YPoint p = (YPoint) points.get(i);
        er.appendBend(p.x, p.y);
      }
    }
    for (int i = 0; i < labels.maps.size(); i++) {
      EdgeLabel label = new EdgeLabel();
      er.addLabel(label);
      labels.commit(i, label);
    }
    id2Edge.put(attributes.get("id"), edge);
  }

  /** Returns the edge created, or null if an end node was missing. */
  public Object getItem() {
    return edge;
  }
}
