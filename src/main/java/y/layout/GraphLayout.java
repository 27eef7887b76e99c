package y.layout;

import java.awt.Rectangle;

/**
 * Read access to the layout of a graph.
 */
public interface GraphLayout
{
	public NodeLayout getNodeLayout(Object node);

	public EdgeLayout getEdgeLayout(Object edge);

	/** Returns the box that holds all nodes and bends. */
	public Rectangle getBoundingBox();
}
