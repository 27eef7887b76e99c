package y.layout.tree;

import java.util.Comparator;

import y.base.DataMap;
import y.base.DataProvider;
import y.base.Node;
import y.layout.LayoutGraph;

/**
 * The strategy {@link GenericTreeLayouter} asks to arrange the children of a node:
 * it chooses where the edge to each child enters the child's subtree, places the
 * already placed subtrees of the children around the node and routes the edges to them.
 */
public interface NodePlacer
{
	/**
	 * Returns a processor that prepares the graph for this placer before the layout and
	 * undoes that afterwards, or <code>null</code>.
	 */
	public Processor createProcessor(GenericTreeLayouter layouter, LayoutGraph graph, Node root);

	/**
	 * Stores for every child of the node the side (0 north, 1 east, 2 south, 3 west)
	 * at which the edge from the node enters the child's subtree.
	 */
	public void determineChildConnectors(Node root, DataMap connectorMap);

	/**
	 * Places the subtree of the node, whose children's subtrees are placed, and returns its shape.
	 * @param nodeShapes the shape of every node alone
	 * @param subtreeShapes the shape of the placed subtree of every child
	 * @param direction the side at which the edge from the parent enters this subtree
	 */
	public GenericTreeLayouter.SubtreeShape placeSubtree(DataProvider nodeShapes, DataProvider subtreeShapes,
			LayoutGraph graph, Node root, byte direction);

	/** Returns the order of the out-edges of a node, or <code>null</code> to keep it. */
	public Comparator createComparator();
}
