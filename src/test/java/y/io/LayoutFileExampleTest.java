/*
 * Compiles examples/LayoutFile.java with the system Java compiler into a temporary directory,
 * loads the class through a URLClassLoader and runs its main on examples/sample.gml, writing XGML.
 * It then reads the input as GML and the output as XGML and expects equal node and edge counts,
 * equal labels per node position, at least one moved node centre, and the same edge ends.
 */
package y.io;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.Test;

import y.base.EdgeCursor;
import y.base.Node;
import y.view.Graph2D;

/** Runs the README's example on its sample, as the start command does. */
public class LayoutFileExampleTest {

  @Test
  public void layoutFileWritesLaidOutXgml() throws Exception {
    // createTempFile reserves a unique name; deleting the file and making a directory of that name
    // gives a fresh output directory.
    File dir = File.createTempFile("example", "");
    dir.delete();
    dir.mkdirs();
    // The compiler returns 0 on success; the test's own class path lets the example compile
    // against the library.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(),
        "-cp", System.getProperty("java.class.path"), "examples/LayoutFile.java"));
    File out = new File(dir, "out.xgml");
    // The test's class loader is the parent, so LayoutFile uses the same library classes as the
    // checks below.
    ClassLoader loader = new URLClassLoader(new URL[] {dir.toURI().toURL()}, getClass().getClassLoader());
    loader.loadClass("LayoutFile").getMethod("main", new Class[] {String[].class})
        .invoke(null, new Object[] {new String[] {"examples/sample.gml", out.getPath()}});

    Graph2D in = new Graph2D();
    new GMLIOHandler().read(in, "examples/sample.gml");
    Graph2D laidOut = new Graph2D();
    new XGMLIOHandler().read(laidOut, out.getPath());
    assertEquals(in.N(), laidOut.N());
    assertEquals(in.E(), laidOut.E());
    Node[] a = in.getNodeArray(), b = laidOut.getNodeArray();
    boolean moved = false;
    for (int i = 0; i < a.length; i++) {
      assertEquals(in.getRealizer(a[i]).getLabel().getText(), laidOut.getRealizer(b[i]).getLabel().getText());
      // Set once any node's centre differs in x or y.
      moved |= in.getCenterX(a[i]) != laidOut.getCenterX(b[i]) || in.getCenterY(a[i]) != laidOut.getCenterY(b[i]);
    }
    assertTrue(moved);
    assertEquals(ends(in), ends(laidOut));
  }

  /** The sorted "source>target" node indices of the edges. */
  private static List ends(Graph2D g) {
    List ends = new ArrayList();
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      // Ends are recorded by node index, and sorting removes any dependence on edge order.
      ends.add(ec.edge().source().index() + ">" + ec.edge().target().index());
    }
    Collections.sort(ends);
    return ends;
  }
}
