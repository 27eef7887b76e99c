/*
 * Checks that GMLIOHandler builds a hierarchy while reading GML text that XGMLIOHandlerTest.file
 * turns into a file. It covers group flags with gid parents, a folder node whose inner graph is
 * read from a graphUrl file, and a plain node where that file cannot be loaded. Reading into a
 * Graph2D with no HierarchyManager still yields all four nodes. A label whose icon cannot be
 * resolved keeps its text but gets no icon.
 */
package y.io.gml;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

import y.base.Node;
import y.io.GMLIOHandler;
import y.io.XGMLIOHandlerTest;
import y.view.Graph2D;
import y.view.hierarchy.HierarchyManager;

public class HierarchyAndLabelParserTest {

  @Test
  public void graphUrlFoldersAndGroupFlags() throws Exception {
    // Two nodes and one edge: the counts later asserted on node 2's inner graph.
    File inner = XGMLIOHandlerTest.file(".gml", "graph [ node [ id 0 ] node [ id 1 ] edge [ source 0 target 1 ] ]");
    String text = "graph [ node [ id 0 isGroup \"1\" ] node [ id 1 gid 0 ]\n"
        + " node [ id 2 graphUrl \"" + inner.getPath() + "\" ] node [ id 3 graphUrl \"missing.gml\" ] ]";
    String file = XGMLIOHandlerTest.file(".gml", text).getPath();
    Graph2D g = new Graph2D();
    HierarchyManager hm = new HierarchyManager(g);
    new GMLIOHandler().read(g, file);
    // a folder whose graph cannot be loaded becomes a plain node, with no orphan folder beside it
    assertEquals(4, g.N());
    Node[] v = g.getNodeArray();
    assertTrue(hm.isGroupNode(v[0]));
    assertSame(v[0], hm.getParentNode(v[1]));
    assertTrue(hm.isFolderNode(v[2]));
    assertEquals(2, hm.getInnerGraph(v[2]).N());
    assertEquals(1, hm.getInnerGraph(v[2]).E());
    assertFalse(hm.isFolderNode(v[3]));

    // without a hierarchy manager all nodes are plain
    Graph2D flat = new Graph2D();
    new GMLIOHandler().read(flat, file);
    assertEquals(4, flat.N());
  }

  @Test
  public void unresolvableIconLeavesTheLabelWithoutIcon() throws Exception {
    String text = "graph [ node [ id 0 LabelGraphics [ text \"a\" icon \"nosuch:icon.png\" ] ] ]";
    Graph2D g = new Graph2D();
    new GMLIOHandler().read(g, XGMLIOHandlerTest.file(".gml", text).getPath());
    assertEquals("a", g.getRealizer(g.firstNode()).getLabel().getText());
    assertNull(g.getRealizer(g.firstNode()).getLabel().getIcon());
  }
}
