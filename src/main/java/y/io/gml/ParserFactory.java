package y.io.gml;

import y.view.Graph2D;

/**
 * Creates the parsers that read a graph.
 */
public class ParserFactory {
  /**
   * Returns the parser of a whole document for the graph: it hands the graph section to a
   * graph parser and keeps the other top-level attributes.
   */
  public GMLTokenizer.Callback createGMLParser(Graph2D graph) {
    ItemParser document = new ItemParser();
    document.addChild("graph", createGraphParser(graph, null));
    return document;
  }

  /**
   * Returns the parser of a graph section for the graph: the top graph if <code>enclosing</code>
   * is null, else the inner graph of a folder node of the graph <code>enclosing</code> parses.
   */
  public HierarchicGraphParser createGraphParser(Graph2D graph, HierarchicGraphParser enclosing) {
    return new HierarchicGraphParser(graph, this);
  }
}
