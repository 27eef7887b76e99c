/*
 * Turns a parsed inter-edge record into an inter edge of the hierarchy. When the record ends, its
 * source and target paths are resolved to nodes by walking from the root parser through the
 * parsers of nested folder graphs. The edge already read under the representative id is then
 * converted. The converted edge becomes the parsed item, and it stays null when a path or the
 * representative is missing or the graph has no hierarchy manager.
 */
package y.io.gml;

import java.util.Map;

import y.base.Edge;
import y.base.Node;
import y.util.D;
import y.view.Graph2D;
import y.view.hierarchy.HierarchyManager;

/**
 * This class reads inter edges and assembles real 
 * inter edges in the hierarchy manager.
 */
public class InterEdgeParser extends ItemParser {
  private Graph2D graph;
  private Map itemMap;
  private Edge convertedEdge;
  private HierarchicGraphParser rootParser;
  
  /** Creates a new instance of InterEdgeParser */
  public InterEdgeParser(Graph2D g, Map itemMap, HierarchicGraphParser rootParser) {
    graph = g;
    this.itemMap = itemMap;
    this.rootParser = rootParser;
  }

  public void end() {
    try {
      String sourcePath = (String)attributes.get("sourcePath");
      String targetPath = (String)attributes.get("targetPath");
      // The default -1 is used when the attribute is absent. A non-numeric path segment or id
      // throws NumberFormatException, which the catch below reports instead of letting it escape.
      int reprId = getInt("representative",-1);
      if ( sourcePath == null || targetPath == null ) {
        System.out.println("Could not find source or target for "+sourcePath+" and "+targetPath);
        // we don't proceed...
        return;
      }
      
      HierarchyManager hm = HierarchyManager.getInstance(graph);
      if ( hm != null ) {
        // we are inside a hm setup -> make an inter edge!
        // find the source and target
        Node source = findNode(sourcePath,rootParser);
        Node target = findNode(targetPath,rootParser);
        // The representative edge is looked up only in the root parser's id map, never in a nested
        // graph's parser.
        Edge representative = (Edge)rootParser.id2Edge.get(new Integer(reprId));
        if ( representative == null ) {
          D.bug(this,2,"Did not find representative edge "+reprId);
          System.out.println("Did not find representative edge "+reprId);
        } else {
          hm.convertToInterEdge(representative,source,target);
          this.convertedEdge = representative;
        }
      }
    } catch ( NumberFormatException e ) {
      D.show(e);
    }
  }

  /**
   * A path is a colon-separated chain of folder node ids ending in a node id, and each hop
   * switches to the parser of that folder's inner graph. For example, "3:7" finds the parser
   * registered for folder 3 and returns node 7 from its id map. The result is null when a folder
   * has no parser.
   */
  protected Node findNode(String path, HierarchicGraphParser parser) {
    // first split the path
    int colon = path.indexOf(':');
    if ( colon < 0 ) {
      // we found the node!
      Integer nodeId = new Integer(path);
      return (Node)parser.id2Node.get(nodeId);
    } else {
      String firstHop = path.substring(0,colon);
      String nextPath = path.substring(colon+1);
      Integer nodeId = new Integer(firstHop);
      HierarchicGraphParser p = (HierarchicGraphParser)parser.folderNodeId2Parser.get(nodeId);
      if ( p != null ) {
        // recursive search..
        return findNode(nextPath,p);
      } else {
        D.bug(this,2,"Did not find parser for node "+nodeId+" in "+parser);
        return null;
      }
    }
  }
  
  public Object getItem() {
    return convertedEdge;
  }
}
