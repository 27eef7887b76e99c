/*
 * Resets to a zero relative offset every end of an edge that sits at the given node, leaving the
 * edges' other ends as they are.
 */
package y.layout.tree;

import y.base.EdgeCursor;
import y.base.Node;
import y.geom.YPoint;
import y.layout.LayoutGraph;

/**
 * Glues every edge at the node to the node's center.
 */
public class DefaultPortAssignment implements PortAssignment
{
	public void assignPorts(LayoutGraph graph, Node node)
	{
		for (EdgeCursor ec = node.edges(); ec.ok(); ec.next()) {
			if (ec.edge().target() == node) {
				graph.setTargetPointRel(ec.edge(), YPoint.ORIGIN);
			}
			// Not an else, so a self-loop gets both ends reset.
			if (ec.edge().source() == node) {
				graph.setSourcePointRel(ec.edge(), YPoint.ORIGIN);
			}
		}
	}
}
