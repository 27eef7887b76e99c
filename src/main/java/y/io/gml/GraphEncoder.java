package y.io.gml;

import java.awt.Color;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.swing.ImageIcon;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.geom.YPoint;
import y.io.GMLIOHandler;
import y.view.EdgeRealizer;
import y.view.Graph2D;
import y.view.NodeLabel;
import y.view.NodeRealizer;
import y.view.ProxyShapeNodeRealizer;
import y.view.ShapeNodeRealizer;
import y.view.YLabel;
import y.view.hierarchy.GroupNodeRealizer;
import y.view.hierarchy.HierarchyManager;

/**
 * Writes a Graph2D as a <code>graph</code> section, in the form the graph parsers read: its nodes
 * with geometry, colours and labels, then its edges with colour, path and labels. In a graph
 * managed by a HierarchyManager it also writes which nodes are groups (<code>isGroup</code>)
 * and group children (<code>gid</code>), the inner graphs of folder nodes nested in their
 * node sections, and an <code>interedge</code> section for each inter-edge. The ids of nodes
 * and edges are their indices in their graph.
 */
public class GraphEncoder implements ObjectEncoder {
  /** The names of the shape types of ShapeNodeRealizer. */
  static final String[] SHAPES = {"rectangle", "roundrectangle", "ellipse"};

  /** The names of the text positions that the label parser reads. */
  static final String[] TEXT_POSITIONS = {"center", "top", "bottom", "left", "right", "left_aligned", "right_aligned"};

  /** The names of the size policies of NodeLabel, as the label parser reads them. */
  static final String[] AUTO_SIZE_POLICIES = {"content", "node_width", "node_height"};

  private final LabelGraphicsEncoder labelEncoder = new LabelGraphicsEncoder();

  public void encode(Object value, GMLEncoder enc) throws IOException {
    Graph2D graph = (Graph2D) value;
    HierarchyManager hm = HierarchyManager.getInstance(graph);
    enc.beginSection("graph");
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      encodeNode(graph, nc.node(), hm, enc);
    }
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      encodeEdge(graph, ec.edge(), enc);
    }
    for (EdgeCursor ec = graph.edges(); hm != null && ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (hm.isInterEdge(e)) {
        enc.beginSection("interedge");
        enc.addAttribute("representative", e.index());
        enc.addAttribute("sourcePath", path(hm.getRealSource(e), graph, hm));
        enc.addAttribute("targetPath", path(hm.getRealTarget(e), graph, hm));
        enc.endSection();
      }
    }
    enc.endSection();
  }

  void encodeNode(Graph2D graph, Node v, HierarchyManager hm, GMLEncoder enc) throws IOException {
    NodeRealizer r = graph.getRealizer(v);
    NodeRealizer delegate = r instanceof ProxyShapeNodeRealizer ? ((ProxyShapeNodeRealizer) r).getRealizerDelegate() : r;
    enc.beginSection("node");
    enc.addAttribute("id", v.index());
    if (hm != null && hm.isGroupNode(v)) {
      enc.addAttribute("isGroup", true);
    }
    if (hm != null && hm.getParentNode(v) != null) {
      enc.addAttribute("gid", hm.getParentNode(v).index());
    }
    enc.beginSection("graphics");
    enc.addAttribute("x", r.getCenterX());
    enc.addAttribute("y", r.getCenterY());
    enc.addAttribute("w", r.getWidth());
    enc.addAttribute("h", r.getHeight());
    if (delegate instanceof ShapeNodeRealizer) {
      enc.addAttribute("type", SHAPES[((ShapeNodeRealizer) delegate).getShapeType()]);
    }
    encodeColor("fill", r.getFillColor(), enc);
    encodeColor("fill2", r.getFillColor2(), enc);
    encodeColor("outline", r.getLineColor(), enc);
    if (delegate instanceof GroupNodeRealizer) {
      Insets insets = ((GroupNodeRealizer) delegate).getBorderInsets();
      enc.addAttribute("topBorderInset", insets.top);
      enc.addAttribute("bottomBorderInset", insets.bottom);
      enc.addAttribute("leftBorderInset", insets.left);
      enc.addAttribute("rightBorderInset", insets.right);
    }
    enc.endSection();
    for (int i = 0; i < r.labelCount(); i++) {
      encodeLabel(r.getLabel(i), true, enc);
    }
    if (hm != null && hm.isFolderNode(v)) {
      encode(hm.getInnerGraph(v), enc);
    }
    enc.endSection();
  }

  void encodeEdge(Graph2D graph, Edge e, GMLEncoder enc) throws IOException {
    EdgeRealizer er = graph.getRealizer(e);
    enc.beginSection("edge");
    enc.addAttribute("id", e.index());
    enc.addAttribute("source", e.source().index());
    enc.addAttribute("target", e.target().index());
    enc.beginSection("graphics");
    encodeColor("fill", er.getLineColor(), enc);
    enc.beginSection("Line");
    YPoint[] points = graph.getPath(e).toArray();
    for (int i = 0; i < points.length; i++) {
      enc.beginSection("point");
      enc.addAttribute("x", points[i].x);
      enc.addAttribute("y", points[i].y);
      enc.endSection();
    }
    enc.endSection();
    enc.endSection();
    for (int i = 0; i < er.labelCount(); i++) {
      encodeLabel(er.getLabel(i), false, enc);
    }
    enc.endSection();
  }

  /**
   * Writes a LabelGraphics section: the label graphics, then the model and either the named
   * position (<code>anchor</code> of a node label, <code>position</code> of an edge label)
   * or, for the free model (FREE, the same in NodeLabel and EdgeLabel), the place <code>x</code>,
   * <code>y</code> of the label.
   */
  void encodeLabel(YLabel l, boolean nodeLabel, GMLEncoder enc) throws IOException {
    enc.beginSection("LabelGraphics");
    labelEncoder.encode(l, enc);
    enc.addAttribute("model", nameOf(nodeLabel ? LabelGraphicsParser.nodeLabelModelMap
                                               : LabelGraphicsParser.edgeLabelModelMap, l.getModel()));
    if (l.getModel() == NodeLabel.FREE) {
      Rectangle2D.Double box = l.getBox();
      enc.addAttribute("x", box.x);
      enc.addAttribute("y", box.y);
    } else if (nodeLabel) {
      String anchor = nameOf(LabelGraphicsParser.internalNodeLabelPosMap, l.getPosition());
      enc.addAttribute("anchor", anchor != null ? anchor
                                 : nameOf(LabelGraphicsParser.externalNodeLabelPosMap, l.getPosition()));
    } else {
      enc.addAttribute("position", nameOf(LabelGraphicsParser.edgeLabelPosMap, l.getPosition()));
    }
    if (nodeLabel) {
      enc.addAttribute("borderDistance", ((NodeLabel) l).getDistance());
      enc.addAttribute("autoSizePolicy", AUTO_SIZE_POLICIES[((NodeLabel) l).getAutoSizePolicy()]);
    }
    // an icon read from a URL keeps it as its description
    if (l.getIcon() instanceof ImageIcon && ((ImageIcon) l.getIcon()).getDescription() != null) {
      enc.addAttribute("icon", ((ImageIcon) l.getIcon()).getDescription());
      enc.addAttribute("horizontalTextPosition", textPosition(l.getHorizontalTextPosition(), true));
      enc.addAttribute("verticalTextPosition", textPosition(l.getVerticalTextPosition(), false));
      enc.addAttribute("iconTextGap", l.getIconTextGap());
    }
    enc.endSection();
  }

  static void encodeColor(String key, Color c, GMLEncoder enc) {
    if (c != null) {
      enc.addAttribute(key, GMLIOHandler.convertColor(c));
    }
  }

  /** Returns the name under which a map of the label parser holds the value, or null. */
  static String nameOf(Map names, byte value) {
    for (Iterator it = names.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      if (((Byte) entry.getValue()).byteValue() == value) {
        return (String) entry.getKey();
      }
    }
    return null;
  }

  /** Returns the first name the label parser reads as the horizontal or vertical text position. */
  static String textPosition(byte position, boolean horizontal) {
    for (int i = 0; i < TEXT_POSITIONS.length; i++) {
      if ((horizontal ? LabelGraphicsParser.decodeHorizontalTextPosition(TEXT_POSITIONS[i])
                      : LabelGraphicsParser.decodeVerticalTextPosition(TEXT_POSITIONS[i])) == position) {
        return TEXT_POSITIONS[i];
      }
    }
    return null;
  }

  /**
   * Returns the path of a node from the graph: the ids of the folder nodes, from the graph
   * inwards, whose inner graphs hold the node, and the id of the node, joined by ':'.
   */
  static String path(Node v, Graph graph, HierarchyManager hm) {
    String path = String.valueOf(v.index());
    while (v.getGraph() != graph) {
      v = hm.getAnchorNode(v.getGraph());
      path = v.index() + ":" + path;
    }
    return path;
  }
}
