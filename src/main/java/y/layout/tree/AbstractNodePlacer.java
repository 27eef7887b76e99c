package y.layout.tree;

import java.util.Comparator;

import y.base.DataMap;
import y.base.DataProvider;
import y.base.Edge;
import y.base.Node;
import y.layout.LayoutGraph;

/**
 * A base for node placers that work in real coordinates: subclasses choose each child's
 * connector and place a subtree through the shapes this class hands them.
 */
public abstract class AbstractNodePlacer implements NodePlacer
{
	/** The graph, while a subtree is placed. */
	protected LayoutGraph graph;

	private DataProvider nodeShapes;
	private DataProvider subtreeShapes;

	/** Returns the side at which the edge from the parent enters the child's subtree. */
	protected abstract byte determineChildConnector(Node child);

	/** Places the subtree of the node, whose children's subtrees are placed, and returns its shape. */
	protected abstract GenericTreeLayouter.SubtreeShape placeSubtree(Node root, byte connector);

	/** Returns the shape of the node alone. */
	protected GenericTreeLayouter.SubtreeShape getNodeShape(Node node)
	{
		return (GenericTreeLayouter.SubtreeShape)nodeShapes.get(node);
	}

	/** Returns the shape of the placed subtree of the node. */
	protected GenericTreeLayouter.SubtreeShape getSubtreeShape(Node node)
	{
		return (GenericTreeLayouter.SubtreeShape)subtreeShapes.get(node);
	}

	public GenericTreeLayouter.SubtreeShape placeSubtree(DataProvider nodeShapes, DataProvider subtreeShapes,
			LayoutGraph graph, Node root, byte direction)
	{
		this.nodeShapes = nodeShapes;
		this.subtreeShapes = subtreeShapes;
		this.graph = graph;
		try {
			return placeSubtree(root, direction);
		}
		finally {
			this.graph = null;
		}
	}

	public void determineChildConnectors(Node root, DataMap connectorMap)
	{
		for (Edge e = root.firstOutEdge(); e != null; e = e.nextOutEdge()) {
			connectorMap.setInt(e.target(), determineChildConnector(e.target()));
		}
	}

	public Processor createProcessor(GenericTreeLayouter layouter, LayoutGraph graph, Node root)
	{
		return null;
	}

	/** Returns the order by the children's x coordinates. */
	public Comparator createComparator()
	{
		return new DefaultNodePlacer.ChildOrder(false);
	}
}
