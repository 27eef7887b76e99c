package y.io.gml;

import java.awt.Insets;
import java.io.IOException;
import java.util.Map;

import y.base.Node;
import y.base.NodeList;
import y.io.GMLIOHandler;
import y.view.Graph2D;
import y.view.NodeRealizer;
import y.view.ProxyShapeNodeRealizer;
import y.view.hierarchy.GroupNodeRealizer;
import y.view.hierarchy.HierarchyManager;

/**
 * This class is responsible for parsing nodes of hierarchically organized graphs,
 * including folder nodes with nested graphs and group nodes.
 */
public class HierarchyNodeParser extends NodeParser {

  /** A reference to the parser factory. */
  protected ParserFactory parserFactory;
  
  protected Node folderNode;
  protected HierarchicGraphParser parent;
  
  public HierarchyNodeParser(Graph2D graph, Map cache, 
                                HierarchicGraphParser parent, ParserFactory parserFactory) {
    super(graph,cache);
    this.parserFactory = parserFactory;
    this.parent = parent;
  }
  
  public void begin() {
    super.begin();
    folderNode = null;
  }

  /**
   * Overwritten to create a folder node if the node contains a nested graph.
   */
  public void beginScope(String s) {
    if (level == 0) {
      if ("graph".equals(s)) {
        HierarchyManager hm = HierarchyManager.getInstance(graph);
        if (hm != null) {
          // the nested graph becomes the inner graph of a new folder node
          folderNode = hm.createFolderNode(graph);
          Graph2D in = (Graph2D)hm.getInnerGraph(folderNode);
          // relative names inside resolve against the file, as in the enclosing graph
          in.setURL(graph.getURL());
          ItemParser p = parserFactory.createGraphParser(in,parent);
          parent.folderNodeId2Parser.put(attributes.get("id"),p);
          addChild(s,p);
        }
      }
    }
    super.beginScope(s);
  }
  
  /**
   * Creates the parsed node, or a folder or group node where the attributes ask for one.
   */
  public void end() {
    final String graphUrl = (String)attributes.get("graphUrl");
    if (graphUrl != null && folderNode == null) {
      HierarchyManager hm = HierarchyManager.getInstance(graph);
      if (hm != null) {
        // ooops, we did not parse a graph. so we have no subgraph defining the hierarchy!
        // create one from scratch.
        folderNode = graph.createNode();
        hm.convertToFolderNode(folderNode);
        
        // now read the referenced inner graph from the given url
        Graph2D in = (Graph2D)hm.getInnerGraph(folderNode);
        try {
          (new GMLIOHandler()).read(in, graphUrl);
        } catch (IOException ioe) {
          System.err.println("Could not load inner graph " + ioe);
          graph.removeNode(folderNode);
          folderNode = null;
        } 
      }
    }
    
    // fill realizer info
    if (folderNode != null) {
      if (nr != null) {
        copyRealizer(folderNode, nr);
        applyBorderInsets(graph.getRealizer(folderNode));
      }
      // the labels go to the node's own realizer, which gives them their node
      nr = graph.getRealizer(folderNode);
      handleLabels();
      id2Node.put(attributes.get("id"),folderNode);
    } else if (attributes.containsKey("isGroup") && 
              ("1".equals(attributes.get("isGroup")) ||
              getBoolean("isGroup"))) {
      HierarchyManager hm = HierarchyManager.getInstance(graph);
      if (hm != null) {
        // first create the group node
        folderNode = hm.createGroupNode(hm.getAnchorNode(graph));
        if (nr != null) {
          // use the parsed realizer for the group node
          copyRealizer(folderNode, nr);
          applyBorderInsets(graph.getRealizer(folderNode));
        }
        // use the realizer of the group node.
        nr = graph.getRealizer(folderNode);
        handleLabels();
        id2Node.put(attributes.get("id"),folderNode);
      } else {
        super.end();
      }
    } else {
      super.end();
    }
    
    // register the node with the children of its group id
    Object gid = attributes.get("gid"); 
    if (gid != null) {
      NodeList nl = (NodeList)parent.gid2ChildMap.get(gid);
      if (nl == null) {
        nl = new NodeList();
        parent.gid2ChildMap.put(gid,nl);
      }
     
      nl.add(getItem());
    }
  }

  void applyBorderInsets(NodeRealizer graphFolderRealizer) {
    if (graphFolderRealizer instanceof ProxyShapeNodeRealizer) {
      graphFolderRealizer = ((ProxyShapeNodeRealizer)graphFolderRealizer).getRealizerDelegate();
    }
    if (graphFolderRealizer instanceof GroupNodeRealizer) {
      GroupNodeRealizer gnr = (GroupNodeRealizer)graphFolderRealizer;
      Insets insets = new Insets(0,0,0,0);
      insets.top = nodeGraphics.getInt("topBorderInset");
      insets.bottom = nodeGraphics.getInt("bottomBorderInset");
      insets.left = nodeGraphics.getInt("leftBorderInset");
      insets.right = nodeGraphics.getInt("rightBorderInset");
      gnr.setBorderInsets(insets);
    }
  }

  /**
   * Replaces the realizer of the specified node by a copy that takes
   * its values from the given realizer. <br>
   * For proxy realizers, every contained realizer is replaced.
   */
  void copyRealizer(Node n, NodeRealizer r) {
    // generate the copy
    if (graph.getRealizer(n) instanceof ProxyShapeNodeRealizer) {
      ProxyShapeNodeRealizer proxy = (ProxyShapeNodeRealizer)graph.getRealizer(n);
      NodeRealizer delegate = proxy.getRealizerDelegate();
      for (int i = 0; i < proxy.realizerCount(); ++i) {
        NodeRealizer oldRealizer = proxy.getRealizer(i);
        proxy.setRealizer(i, oldRealizer.createCopy(r));
        if (oldRealizer == delegate) {
          proxy.setRealizerDelegate(proxy.getRealizer(i));
        }
      }
    } else {
      graph.setRealizer(n, graph.getRealizer(n).createCopy(r));
    }
  }

  /**
   * Returns the folder or group node if one was created.
   */
  public Object getItem() {
    if (folderNode != null) {
      return folderNode;
    } else {
      return super.getItem();
    }
  }
}
