package y.layout.hierarchic.incremental;

import y.base.Edge;
import y.base.Node;

/**
 * Gives the layout data of the nodes and edges.
 */
public interface LayoutDataProvider {
  NodeData getNodeData(Node node);

  EdgeData getEdgeData(Edge edge);
}
