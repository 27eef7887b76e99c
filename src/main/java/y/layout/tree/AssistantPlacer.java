package y.layout.tree;

import java.util.ArrayList;
import java.util.Comparator;

import y.base.DataMap;
import y.base.DataProvider;
import y.base.Edge;
import y.base.Node;
import y.base.YList;
import y.geom.YPoint;
import y.layout.LayoutGraph;
import y.layout.NodeLayout;

/**
 * This NodePlacer implementation places the assistant children of a parent as
 * its direct children and creates an additional parent node that acts
 * as the parent for the remaining children.
 */
public class AssistantPlacer extends AbstractRotatableNodePlacer
{
	private LeftRightPlacer leftRightPlacer;

	private NodePlacer childNodePlacer;

	/**
	 * Specifies whether or not a certain node acts as an assistant for the
	 * layout processor.
	 */
	public static final Object ASSISTANT_DPKEY =
			"y.layout.tree.AssistantPlacer.ASSISTANT_DPKEY";

	public AssistantPlacer()
	{
		this(Matrix.DEFAULT);
	}

	public AssistantPlacer(Matrix matrix)
	{
		super(matrix);

		leftRightPlacer = new LeftRightPlacer(matrix);
		childNodePlacer =
				new SimpleNodePlacer(matrix, RootAlignment.CENTER);
		((SimpleNodePlacer)childNodePlacer).setCreateBus(true);
		((SimpleNodePlacer)childNodePlacer).setRootAlignment(RootAlignment.MEDIAN);
	}


	protected byte determineChildConnector(Node v)
	{
		throw new IllegalStateException("Should not be called");
	}

	public void determineChildConnectors(Node root, DataMap connectorMap)
	{
		leftRightPlacer.determineChildConnectors(root, connectorMap);
	}

	protected GenericTreeLayouter.SubtreeShape getNodeShape(Node node)
	{
		return (GenericTreeLayouter.SubtreeShape)nodeShapeProvider.get(node);
	}

	/**
	 * Creates an AssistantProcessor that creates a new node that will act
	 * as the assistant parent node in the layout.
	 */
	public Processor createProcessor(final GenericTreeLayouter layouter, final LayoutGraph tree, final Node root)
	{
		if (root.outDegree() == 0) {
			return null;
		}
		return new AssistantProcessor(tree, root);
	}

	/**
	 * Instances of this class introduces the assistant parent node to the graph.
	 */
	private class AssistantProcessor implements Processor
	{
		final DefaultPortAssignment portAssignment = new DefaultPortAssignment();
		private final LayoutGraph graph;
		private final Node node;
		private Edge assistantEdge;

		AssistantProcessor(LayoutGraph tree, Node root)
		{
			graph = tree;
			this.node = root;
		}

		public void preProcess(DataMap nodePlacers, DataMap portAssignments, DataMap childComparators)
		{
			final Node assistantNode = graph.createNode();

			final NodeLayout al = graph.getLayout(assistantNode);
			al.setSize(1.0d, 1.0d);
			al.setLocation(0, 0);

			portAssignments.set(assistantNode, portAssignment);

			// Move all non-assistant out edges of node to have assistantNode as source
			final DataProvider assistantProvider = graph.getDataProvider(ASSISTANT_DPKEY);

			for (Edge e = node.firstOutEdge(); e != null; ) {
				final Edge ne = e.nextOutEdge();
				if (assistantProvider == null || !assistantProvider.getBool(e.target())) {
					graph.changeEdge(e, assistantNode, e.target());
				}
				e = ne;
			}

			assistantEdge = graph.createEdge(node, assistantNode);
			nodePlacers.set(assistantNode, childNodePlacer);
		}

		public void postProcess()
		{
			// Change back all out edges of assist to have node as source
			final Node assistantNode = assistantEdge.target();
			final YPoint spp = graph.getSourcePointRel(assistantEdge);
			final YList pl = graph.getPointList(assistantEdge);
			pl.add(graph.getCenter(assistantNode));
			for (Edge e = assistantNode.firstOutEdge(); e != null; ) {
				final Edge ne = e.nextOutEdge();
				graph.changeEdge(e, node, e.target());
				final YList npl = new YList(pl);
				npl.addAll(graph.getPointList(e));
				graph.setPoints(e, npl);
				graph.setSourcePointRel(e, spp);
				e = ne;
			}

			graph.removeNode(assistantNode);
		}
	}

	public GenericTreeLayouter.SubtreeShape placeSubtree(DataProvider nodeShapeProvider, DataProvider subtreeShapeProvider,
			LayoutGraph tree, Node root, byte direction)
	{
		// Leaves need no placement of children
		if (root.outDegree() == 0) {
			return (GenericTreeLayouter.SubtreeShape)nodeShapeProvider.get(root);
		}

		this.nodeShapeProvider = nodeShapeProvider;
		this.subtreeShapeProvider = subtreeShapeProvider;
		this.graph = tree;
		createdChildren = new ArrayList();

		final Edge nae = findNonAssistantEdge(tree, root);
		tree.changeEdge(nae, nae.source(), nae.source().lastOutEdge(), 0, nae.target(), null, 1);
		return leftRightPlacer.placeSubtree(nodeShapeProvider, subtreeShapeProvider, tree, root, direction);
	}

	private static Edge findNonAssistantEdge(LayoutGraph tree, Node root)
	{
		final DataProvider assistantProvider = tree.getDataProvider(ASSISTANT_DPKEY);
		for (Edge e = root.firstOutEdge(); e != null; e = e.nextOutEdge()) {
			if (assistantProvider == null || !assistantProvider.getBool(e.target())) {
				return e;
			}
		}
		throw new IllegalStateException("No edge found that is *not* an assistant");
	}

	protected Subtree placeSubtree(Node v, byte direction)
	{
		throw new IllegalStateException("Should not be called");
	}


	public void setSpacing(double spacing)
	{
		super.setSpacing(spacing);
		leftRightPlacer.setSpacing(spacing);
	}

	/**
	 * Sets a NodePlacer that will be used to place all new children of the
	 * assistant node.
	 * @param placer a NodePlacer that will be used to place all new children of the
	 * assistant node.
	 */
	public void setChildNodePlacer(NodePlacer placer)
	{
		this.childNodePlacer = placer;
	}

	/**
	 * Returns the NodePlacer that will be used to place all new children of the
	 * assistant node.
	 * @return the NodePlacer that will be used to place all new children of the
	 * assistant node.
	 */
	public NodePlacer getChildNodePlacer()
	{
		return childNodePlacer;
	}

	public Comparator createComparator()
	{
		return null;
	}
}
