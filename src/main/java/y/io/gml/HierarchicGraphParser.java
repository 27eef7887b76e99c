package y.io.gml;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.view.Graph2D;
import y.view.hierarchy.HierarchyManager;

/**
 * Parses a graph section at any depth of a hierarchy: its <code>node</code> sections, groups
 * and folders included, its <code>edge</code> sections and its <code>interedge</code> sections.
 * At its end the nodes with a <code>gid</code> become children of the group node of that id.
 */
public class HierarchicGraphParser extends ItemParser {
  /** Node id to node. */
  final Map id2Node = new HashMap();
  /** Edge id to edge. */
  final Map id2Edge = new HashMap();
  /** Folder node id to the parser of its inner graph. */
  final Map folderNodeId2Parser = new HashMap();
  /** Group node id to the NodeList of its children. */
  final Map gid2ChildMap = new HashMap();
  private final Graph2D graph;

  public HierarchicGraphParser(Graph2D graph, ParserFactory parserFactory) {
    this.graph = graph;
    addChild("node", new HierarchyNodeParser(graph, id2Node, this, parserFactory));
    addChild("edge", new EdgeParser(graph, id2Node, id2Edge));
    addChild("interedge", new InterEdgeParser(graph, id2Edge, this));
  }

  public void end() {
    HierarchyManager hm = HierarchyManager.getInstance(graph);
    if (hm != null) {
      for (Iterator it = gid2ChildMap.entrySet().iterator(); it.hasNext();) {
        Map.Entry entry = (Map.Entry) it.next();
        for (NodeCursor nc = ((NodeList) entry.getValue()).nodes(); nc.ok(); nc.next()) {
          hm.setParentNode(nc.node(), (Node) id2Node.get(entry.getKey()));
        }
      }
    }
  }
}
