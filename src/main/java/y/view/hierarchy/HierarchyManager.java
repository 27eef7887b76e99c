package y.view.hierarchy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import y.base.DataProvider;
import y.base.Edge;
import y.base.Graph;
import y.base.Node;
import y.util.DataProviders;
import y.view.Graph2D;

/**
 * Manages a tree of graphs. A group node holds child nodes of its own graph; a folder node
 * owns an inner graph, whose anchor it is. An inter-edge is an edge of an outer graph that stands
 * for an edge between its real end nodes, which may lie deeper in the folders at its ends.
 * Every graph of the tree finds its manager through {@link #getInstance(Graph)}.
 */
public class HierarchyManager {
  private final Graph2D root;
  private final Map parents = new HashMap();
  private final Set groups = new HashSet();
  private final Map innerGraphs = new HashMap();
  private final Map anchors = new HashMap();
  private final Map realEnds = new HashMap();

  /**
   * Creates a manager of the hierarchy whose top graph is <code>root</code>.
   */
  public HierarchyManager(Graph2D root) {
    this.root = root;
    register(root);
  }

  /** Registers this manager with the graph, under this class as the data provider key. */
  private void register(Graph graph) {
    graph.addDataProvider(HierarchyManager.class, DataProviders.createConstantDataProvider(this));
  }

  /**
   * Returns the manager of the hierarchy the graph belongs to, or <code>null</code>.
   */
  public static HierarchyManager getInstance(Graph graph) {
    DataProvider dp = graph.getDataProvider(HierarchyManager.class);
    return dp != null ? (HierarchyManager) dp.get(graph) : null;
  }

  /**
   * Creates a group node in the inner graph of the given folder node, or in the top graph
   * if <code>folder</code> is <code>null</code>.
   */
  public Node createGroupNode(Node folder) {
    Graph2D graph = folder != null ? (Graph2D) getInnerGraph(folder) : root;
    Node v = graph.createNode(new GroupNodeRealizer(graph.getDefaultNodeRealizer()));
    groups.add(v);
    return v;
  }

  /**
   * Creates a folder node with an empty inner graph in the given graph.
   */
  public Node createFolderNode(Graph graph) {
    Node v = graph.createNode();
    convertToFolderNode(v);
    return v;
  }

  /**
   * Makes the node a folder node with a new, empty inner graph.
   */
  public void convertToFolderNode(Node v) {
    Graph2D inner = new Graph2D();
    register(inner);
    innerGraphs.put(v, inner);
    anchors.put(inner, v);
  }

  /** Returns the inner graph of a folder node, or <code>null</code>. */
  public Graph getInnerGraph(Node folder) {
    return (Graph) innerGraphs.get(folder);
  }

  /** Returns the folder node whose inner graph the graph is, or <code>null</code> for the top graph. */
  public Node getAnchorNode(Graph graph) {
    return (Node) anchors.get(graph);
  }

  public boolean isFolderNode(Node v) {
    return innerGraphs.containsKey(v);
  }

  public boolean isGroupNode(Node v) {
    return groups.contains(v);
  }

  /** Makes <code>child</code> a child of the group node <code>group</code> of the same graph. */
  public void setParentNode(Node child, Node group) {
    parents.put(child, group);
  }

  /** Returns the group node the node is a child of, or <code>null</code>. */
  public Node getParentNode(Node v) {
    return (Node) parents.get(v);
  }

  /**
   * Makes the edge an inter-edge that stands for an edge from <code>source</code> to
   * <code>target</code>, nodes inside or equal to the edge's end nodes.
   */
  public void convertToInterEdge(Edge representative, Node source, Node target) {
    realEnds.put(representative, new Node[] {source, target});
  }

  public boolean isInterEdge(Edge e) {
    return realEnds.containsKey(e);
  }

  /** Returns the real source of an inter-edge. */
  public Node getRealSource(Edge e) {
    return ((Node[]) realEnds.get(e))[0];
  }

  /** Returns the real target of an inter-edge. */
  public Node getRealTarget(Edge e) {
    return ((Node[]) realEnds.get(e))[1];
  }
}
