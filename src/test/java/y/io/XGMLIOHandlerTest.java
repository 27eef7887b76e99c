/*
 * Round-trip tests for XGMLIOHandler and GMLIOHandler: write saves a graph to a temporary file
 * named with the handler's extension, roundTrip reads it back into a given graph, and
 * assertSameGraph and assertSameLabel compare the result element by element in node and edge
 * order. Tests loop over HANDLERS so each case runs through both formats, covering XGML's XML
 * layout, IOException on malformed input, group and folder hierarchies with inter-edges and label
 * icons, and full label styling.
 */
package y.io;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

import y.base.Edge;
import y.base.Node;
import y.view.EdgeLabel;
import y.view.EdgeRealizer;
import y.view.Graph2D;
import y.view.NodeLabel;
import y.view.NodeRealizer;
import y.view.ShapeNodeRealizer;
import y.view.YLabel;
import y.view.hierarchy.GroupNodeRealizer;
import y.view.hierarchy.HierarchyManager;

public class XGMLIOHandlerTest {

  /**
   * Shared instances, each reused across all loop iterations of the tests.
   */
  public static final GMLIOHandler[] HANDLERS = {new XGMLIOHandler(), new GMLIOHandler()};

  /** Writes the graph to a temporary file with the handler. */
  static File write(GMLIOHandler h, Graph2D g) throws IOException {
    File f = File.createTempFile("graph", "." + h.getFileNameExtension());
    f.deleteOnExit();
    OutputStream out = new FileOutputStream(f);
    h.write(g, out);
    out.close();
    return f;
  }

  /** Writes the graph with the handler and reads it back into the given graph. */
  public static Graph2D roundTrip(GMLIOHandler h, Graph2D g, Graph2D into) throws IOException {
    // Reading into a caller-supplied graph lets a HierarchyManager be attached before reading, as
    // hierarchyRoundTrip does.
    h.read(into, write(h, g).getPath());
    return into;
  }

  public static File file(String suffix, String text) throws IOException {
    File f = File.createTempFile("graph", suffix);
    f.deleteOnExit();
    FileWriter w = new FileWriter(f);
    w.write(text);
    w.close();
    return f;
  }

  /** Three nodes, an edge with two bends and labels, an edge into a self-loop. */
  static Graph2D sample() {
    Graph2D g = new Graph2D();
    Node a = g.createNode();
    Node b = g.createNode();
    Node c = g.createNode();
    // The fractional centre x 10.5 checks that non-integer coordinates survive the round trip
    // exactly.
    g.setSize(a, 40, 20);
    g.setCenter(a, 10.5, 20);
    g.setCenter(b, 100, 20);
    g.setCenter(c, 100, 120);
    g.getRealizer(a).setFillColor(new Color(255, 0, 0, 128));
    g.getRealizer(b).setLineColor(Color.blue);
    ((ShapeNodeRealizer) g.getRealizer(c)).setShapeType(ShapeNodeRealizer.ELLIPSE);
    // The label mixes XML-special characters, a quote, non-ASCII characters and a line break, so
    // escaping in both formats is exercised.
    g.getRealizer(a).setLabelText("a <&> \"\u00fc\u20ac\"\nline");
    EdgeRealizer er = g.getRealizer(g.createEdge(a, c));
    er.appendBend(10.5, 120);
    er.appendBend(50, 130);
    er.setLineColor(Color.green);
    er.getLabel().setText("e");
    // The edge's source point is moved off centre by (0, 10), so the compared path lists include a
    // non-default port.
    g.setSourcePointRel(er.getEdge(), new y.geom.YPoint(0, 10));
    g.createEdge(b, c);
    // A self-loop on c, the third edge.
    g.createEdge(c, c);
    return g;
  }

  /** Asserts that h has the nodes, edges, geometry, colours and label texts of g. */
  static void assertSameGraph(Graph2D g, Graph2D h) {
    assertEquals(g.N(), h.N());
    assertEquals(g.E(), h.E());
    // Nodes are paired by array position, so a handler must keep node and edge order for these
    // checks to pass.
    Node[] v = g.getNodeArray();
    Node[] w = h.getNodeArray();
    for (int i = 0; i < v.length; i++) {
      NodeRealizer r = g.getRealizer(v[i]);
      NodeRealizer s = h.getRealizer(w[i]);
      assertEquals(r.getX(), s.getX(), 0);
      assertEquals(r.getY(), s.getY(), 0);
      assertEquals(r.getWidth(), s.getWidth(), 0);
      assertEquals(r.getHeight(), s.getHeight(), 0);
      assertEquals(r.getFillColor(), s.getFillColor());
      assertEquals(r.getLineColor(), s.getLineColor());
      assertEquals(r.getClass(), s.getClass());
      assertEquals(r.labelCount(), s.labelCount());
      for (int k = 0; k < r.labelCount(); k++) {
        assertEquals(r.getLabel(k).getText(), s.getLabel(k).getText());
      }
    }
    Edge[] e = g.getEdgeArray();
    Edge[] f = h.getEdgeArray();
    for (int i = 0; i < e.length; i++) {
      assertEquals(e[i].source().index(), f[i].source().index());
      assertEquals(e[i].target().index(), f[i].target().index());
      // Path lists are copied into ArrayLists so they compare point by point with equals.
      assertEquals(new ArrayList(g.getPathList(e[i])), new ArrayList(h.getPathList(f[i])));
      assertEquals(g.getRealizer(e[i]).getLineColor(), h.getRealizer(f[i]).getLineColor());
      assertEquals(g.getRealizer(e[i]).labelCount(), h.getRealizer(f[i]).labelCount());
    }
  }

  @Test
  public void writesXgml() throws Exception {
    File f = write(new XGMLIOHandler(), sample());
    // Counts every section element named node anywhere in the document, one per node of the
    // sample.
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
    assertEquals("xgml", doc.getDocumentElement().getAttribute("name"));
    int nodes = 0;
    for (int i = 0; i < doc.getElementsByTagName("section").getLength(); i++) {
      org.w3c.dom.Element s = (org.w3c.dom.Element) doc.getElementsByTagName("section").item(i);
      nodes += "node".equals(s.getAttribute("name")) ? 1 : 0;
    }
    assertEquals(3, nodes);
  }

  @Test
  public void readsBackXgmlAndGml() throws Exception {
    for (int i = 0; i < HANDLERS.length; i++) {
      Graph2D g = sample();
      Graph2D h = roundTrip(HANDLERS[i], g, new Graph2D());
      assertSameGraph(g, h);
      assertEquals(2, h.getRealizer(h.firstEdge()).bendCount());
      assertEquals("a <&> \"\u00fc\u20ac\"\nline", h.getRealizer(h.firstNode()).getLabel().getText());
      assertEquals(ShapeNodeRealizer.ELLIPSE, ((ShapeNodeRealizer) h.getRealizer(h.getNodeArray()[2])).getShapeType());
      assertEquals(128, h.getRealizer(h.firstNode()).getFillColor().getAlpha());
    }
  }

  @Test
  public void malformedFilesThrow() throws Exception {
    // Malformed GML: an unclosed list, an extra closing bracket, a non-integer id, a key without
    // value, a quoted key and an unterminated string; each must raise IOException, and fail names
    // the input that did not.
    String[] gml = {"graph [ node [ id 0 ]", "graph [ node [ id 0 ] ] ]", "graph [ node [ id abc ] ]",
        "graph [ node [ id ] ]", "graph [ \"node\" [ ] ]", "graph [ label \"open ]"};
    for (int i = 0; i < gml.length; i++) {
      try {
        new GMLIOHandler().read(new Graph2D(), file(".gml", gml[i]).getPath());
        fail(gml[i]);
      } catch (IOException expected) {
      }
    }
    // Malformed XGML: unclosed sections, and an int attribute with non-numeric content.
    String[] xgml = {"<section name=\"xgml\"><section name=\"graph\">",
        "<section name=\"xgml\"><attribute key=\"id\" type=\"int\">x</attribute></section>"};
    for (int i = 0; i < xgml.length; i++) {
      try {
        new XGMLIOHandler().read(new Graph2D(), file(".xgml", xgml[i]).getPath());
        fail(xgml[i]);
      } catch (IOException expected) {
      }
    }
  }

  @Test
  public void hierarchyRoundTrip() throws Exception {
    for (int i = 0; i < HANDLERS.length; i++) {
      Graph2D g = new Graph2D();
      HierarchyManager hm = new HierarchyManager(g);
      Node group = hm.createGroupNode(null);
      ((GroupNodeRealizer) g.getRealizer(group)).setBorderInsets(new Insets(20, 1, 2, 3));
      Node a = g.createNode();
      hm.setParentNode(a, group);
      // The folder has its own inner graph, holding a group with c and an edge; the edge from a to
      // the folder is converted into an inter-edge standing for a to c.
      Node folder = hm.createFolderNode(g);
      g.setCenter(folder, 200, 50);
      Graph2D inner = (Graph2D) hm.getInnerGraph(folder);
      Node c = inner.createNode();
      Node innerGroup = hm.createGroupNode(folder);
      hm.setParentNode(c, innerGroup);
      inner.createEdge(c, inner.createNode());
      hm.convertToInterEdge(g.createEdge(a, folder), a, c);
      // labels with icons, which need their node's graph, on a group and a folder
      g.getRealizer(group).getLabel().setIcon(icon());
      g.getRealizer(folder).setLabelText("folder");
      g.getRealizer(folder).getLabel().setIcon(g.getRealizer(group).getLabel().getIcon());
      // and one by a name relative to the file inside the folder
      ImageIcon shared = (ImageIcon) g.getRealizer(group).getLabel().getIcon();
      // Only the file name is kept as the description; both temporary files lie in the default
      // temporary directory, so the bare name resolves beside the written graph file.
      inner.getRealizer(c).getLabel().setIcon(new ImageIcon(shared.getImage(), new File(shared.getDescription()).getName()));

      Graph2D h = new Graph2D();
      // The manager must exist on h before reading so the reader can rebuild groups, folders and
      // inter-edges.
      HierarchyManager hm2 = new HierarchyManager(h);
      roundTrip(HANDLERS[i], g, h);
      assertSameGraph(g, h);
      Node[] v = h.getNodeArray();
      // v[0] is the group, v[1] is a, v[2] is the folder.
      assertTrue(hm2.isGroupNode(v[0]));
      assertEquals(new Insets(20, 1, 2, 3), ((GroupNodeRealizer) h.getRealizer(v[0])).getBorderInsets());
      assertSame(v[0], hm2.getParentNode(v[1]));
      assertTrue(hm2.isFolderNode(v[2]));
      // A width of 6 shows the image itself was loaded, not just its description.
      assertEquals(6, h.getRealizer(v[0]).getLabel().getIcon().getIconWidth());
      assertEquals(6, h.getRealizer(v[2]).getLabel().getIcon().getIconWidth());
      Graph2D inner2 = (Graph2D) hm2.getInnerGraph(v[2]);
      assertSame(v[2], hm2.getAnchorNode(inner2));
      assertSameGraph(inner, inner2);
      Node[] w = inner2.getNodeArray();
      assertTrue(hm2.isGroupNode(w[1]));
      assertSame(w[1], hm2.getParentNode(w[0]));
      assertEquals(6, inner2.getRealizer(w[0]).getLabel().getIcon().getIconWidth());
      assertTrue(hm2.isInterEdge(h.firstEdge()));
      // The inter-edge's real ends are a in the outer graph and c inside the folder.
      assertSame(v[1], hm2.getRealSource(h.firstEdge()));
      assertSame(w[0], hm2.getRealTarget(h.firstEdge()));
    }
  }

  /** An icon of 6x4 pixels read from a file URL. */
  static ImageIcon icon() throws IOException {
    File png = File.createTempFile("icon", ".png");
    png.deleteOnExit();
    ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", png);
    return new ImageIcon(png.toURI().toURL());
  }

  /**
   * Sets every styling property away from its default so the round trip shows each one.
   */
  static void style(YLabel l, String text) {
    l.setText(text);
    l.setFontName("Serif");
    l.setFontSize(17);
    l.setFontStyle(Font.BOLD);
    l.setTextColor(Color.red);
    l.setBackgroundColor(Color.yellow);
    l.setLineColor(Color.blue);
    l.setAlignment(YLabel.ALIGN_LEFT);
    l.setRotationAngle(90);
    l.setUnderlinedTextEnabled(true);
  }

  static void assertSameLabel(YLabel l, YLabel m) {
    assertEquals(l.getText(), m.getText());
    assertEquals(l.getFontName(), m.getFontName());
    assertEquals(l.getFontSize(), m.getFontSize());
    assertEquals(l.getFontStyle(), m.getFontStyle());
    assertEquals(l.getTextColor(), m.getTextColor());
    assertEquals(l.getBackgroundColor(), m.getBackgroundColor());
    assertEquals(l.getLineColor(), m.getLineColor());
    assertEquals(l.getAlignment(), m.getAlignment());
    assertEquals(l.getRotationAngle(), m.getRotationAngle(), 0);
    assertEquals(l.isUnderlinedTextEnabled(), m.isUnderlinedTextEnabled());
    assertEquals(l.isVisible(), m.isVisible());
    assertEquals(l.getModel(), m.getModel());
    assertEquals(l.getPosition(), m.getPosition());
    // Boxes are compared as text, which also works when either box is null.
    assertEquals(String.valueOf(l.getBox()), String.valueOf(m.getBox()));
  }

  @Test
  public void labelGraphicsRoundTrip() throws Exception {
    for (int i = 0; i < HANDLERS.length; i++) {
      Graph2D g = sample();
      NodeRealizer r = g.getRealizer(g.firstNode());
      style(r.getLabel(), "internal");
      NodeLabel ne = new NodeLabel();
      r.addLabel(ne);
      style(ne, "ne");
      // The second label uses the eight-position model at NE, hidden, with an icon, text
      // positions, a gap of 7, a distance of 20 and an autosize policy.
      ne.setModel(NodeLabel.EIGHT_POS);
      ne.setPosition(NodeLabel.NE);
      ne.setVisible(false);
      ne.setIcon(icon());
      ne.setHorizontalTextPosition(YLabel.RIGHT);
      ne.setVerticalTextPosition(YLabel.TOP);
      ne.setIconTextGap((byte) 7);
      ne.setDistance(20);
      ne.setAutoSizePolicy(NodeLabel.AUTOSIZE_NODE_WIDTH);
      NodeLabel free = new NodeLabel();
      r.addLabel(free);
      style(free, "free");
      // bold and italic together
      free.setFontStyle(Font.BOLD | Font.ITALIC);
      free.setModel(NodeLabel.FREE);
      free.setOffset(-7, 3);
      EdgeRealizer er = g.getRealizer(g.firstEdge());
      style(er.getLabel(), "shead");
      er.getLabel().setModel(EdgeLabel.SIX_POS);
      er.getLabel().setPosition(EdgeLabel.SHEAD);
      EdgeLabel efree = new EdgeLabel();
      er.addLabel(efree);
      style(efree, "efree");
      efree.setModel(EdgeLabel.FREE);
      efree.setModelParameter(new y.geom.YPoint(5, -9));

      Graph2D h = roundTrip(HANDLERS[i], g, new Graph2D());
      NodeRealizer s = h.getRealizer(h.firstNode());
      EdgeRealizer es = h.getRealizer(h.firstEdge());
      // The three node labels are compared in order: internal, ne and free.
      for (int k = 0; k < 3; k++) {
        assertSameLabel(r.getLabel(k), s.getLabel(k));
      }
      // The icon's description, its file URL, must survive the round trip.
      assertEquals(((ImageIcon) ne.getIcon()).getDescription(), ((ImageIcon) s.getLabel(1).getIcon()).getDescription());
      assertEquals(6, s.getLabel(1).getIcon().getIconWidth());
      assertEquals(YLabel.RIGHT, s.getLabel(1).getHorizontalTextPosition());
      assertEquals(YLabel.TOP, s.getLabel(1).getVerticalTextPosition());
      assertEquals(7, s.getLabel(1).getIconTextGap());
      assertSameLabel(er.getLabel(0), es.getLabel(0));
      assertSameLabel(er.getLabel(1), es.getLabel(1));
    }
  }
}
