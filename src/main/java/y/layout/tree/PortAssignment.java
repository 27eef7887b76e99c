package y.layout.tree;

import y.base.Node;
import y.layout.LayoutGraph;

/**
 * Sets the ports of the edges at a node before the node's subtree is placed:
 * the target port of its in-edge and the source ports of its out-edges.
 */
public interface PortAssignment
{
	public void assignPorts(LayoutGraph graph, Node node);
}
