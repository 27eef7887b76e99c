package y.io.gml;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import y.base.Node;
import y.io.GMLIOHandler;
import y.view.Graph2D;
import y.view.NodeLabel;
import y.view.NodeRealizer;
import y.view.ShapeNodeRealizer;
import y.view.YLabel;

/**
 * Parses a node section: the realizer from the graphics section (center <code>x</code>,
 * <code>y</code>, size <code>w</code>, <code>h</code>, shape <code>type</code>, colours
 * <code>fill</code>, <code>fill2</code>, <code>outline</code>) and the labels from the
 * LabelGraphics sections. It creates the node and registers it under its id.
 * One parser serves all node sections of a graph section.
 */
public class NodeParser extends ItemParser {
  protected Graph2D graph;
  /** Node id to node, shared with the graph parser. */
  protected Map id2Node;
  /** The realizer built from the graphics section, or null if there was none. */
  protected NodeRealizer nr;
  /** The parser of the graphics section. */
  protected ItemParser nodeGraphics;
  private final LabelList labels = new LabelList();
  private Node node;

  public NodeParser(Graph2D graph, Map id2Node) {
    this.graph = graph;
    this.id2Node = id2Node;
    nodeGraphics = new ItemParser() {
      public void end() {
        nr = createRealizer(this);
      }
    };
    addChild("graphics", nodeGraphics);
    addChild("LabelGraphics", labels);
  }

  public void begin() {
    super.begin();
    nodeGraphics.begin();
    labels.maps.clear();
    nr = null;
    node = null;
  }

  /**
   * Creates the node with the parsed realizer, or a default one, and registers it.
   */
  public void end() {
    node = nr != null ? graph.createNode(nr) : graph.createNode();
    nr = graph.getRealizer(node);
    handleLabels();
    id2Node.put(attributes.get("id"), node);
  }

  /** Returns the node created. */
  public Object getItem() {
    return node;
  }

  /**
   * Applies the LabelGraphics sections in order to the labels of <code>nr</code>, adding
   * the labels it lacks.
   */
  protected void handleLabels() {
    for (int i = 0; i < labels.maps.size(); i++) {
      if (i == nr.labelCount()) {
        nr.addLabel(new NodeLabel());
      }
      labels.commit(i, nr.getLabel(i));
    }
  }

  /** Returns a copy of the graph's default realizer set up from a graphics section. */
  NodeRealizer createRealizer(ItemParser g) {
    NodeRealizer r = graph.getDefaultNodeRealizer().createCopy();
    r.setSize(g.getDouble("w", r.getWidth()), g.getDouble("h", r.getHeight()));
    r.setCenter(g.getDouble("x"), g.getDouble("y"));
    int shape = Arrays.asList(GraphEncoder.SHAPES).indexOf(g.getString("type"));
    if (shape >= 0 && r instanceof ShapeNodeRealizer) {
      ((ShapeNodeRealizer) r).setShapeType((byte) shape);
    }
    r.setFillColor(color(g, "fill", r.getFillColor()));
    r.setFillColor2(color(g, "fill2", r.getFillColor2()));
    r.setLineColor(color(g, "outline", r.getLineColor()));
    return r;
  }

  /** Returns the colour of the attribute, or <code>dflt</code> if there is none. */
  static Color color(ItemParser p, String key, Color dflt) {
    String s = p.getString(key);
    return "".equals(s) ? dflt : GMLIOHandler.decodeColor(s);
  }

  /**
   * Collects the LabelGraphics sections of a node or an edge, to be applied to its labels.
   */
  static class LabelList extends ItemParser {
    final List maps = new ArrayList();
    private final LabelGraphicsParser parser = new LabelGraphicsParser();

    public void end() {
      maps.add(attributes);
    }

    /** Applies the i-th section to the label. */
    void commit(int i, YLabel label) {
      parser.setAttributes((Map) maps.get(i));
      parser.commitValues(label);
    }
  }
}
