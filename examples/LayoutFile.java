import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import y.algo.Trees;
import y.io.GMLIOHandler;
import y.io.XGMLIOHandler;
import y.layout.Layouter;
import y.layout.hierarchic.incremental.LayeredLayouter;
import y.layout.tree.TreeLayouter;
import y.view.Graph2D;

/**
 * Reads a GML or XGML file, lays the graph out (with TreeLayouter if it is a tree, in layers
 * otherwise) and writes it as XGML.
 * <p>
 * Usage: <code>java LayoutFile input.gml|input.xgml output.xgml</code>
 */
public class LayoutFile {

  public static void main(String[] args) {
    if (args.length != 2) {
      System.err.println("usage: java LayoutFile input.gml|input.xgml output.xgml");
      System.exit(2);
    }
    Graph2D graph = new Graph2D();
    GMLIOHandler reader = args[0].endsWith(".xgml") ? new XGMLIOHandler() : new GMLIOHandler();
    try {
      reader.read(graph, args[0]);
    } catch (IOException ex) {
      System.err.println("cannot read " + args[0] + ": " + ex.getMessage());
      System.exit(1);
    }
    Layouter layouter = Trees.isTree(graph) ? (Layouter) new TreeLayouter() : new LayeredLayouter();
    layouter.doLayout(graph);
    try {
      OutputStream out = new FileOutputStream(args[1]);
      try {
        new XGMLIOHandler().write(graph, out);
      } finally {
        out.close();
      }
    } catch (IOException ex) {
      System.err.println("cannot write " + args[1] + ": " + ex.getMessage());
      System.exit(1);
    }
    System.out.println(graph.N() + " nodes, " + graph.E() + " edges laid out with "
        + layouter.getClass().getName() + ", written to " + args[1]);
  }
}
