package y.layout.tree;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import y.algo.Trees;
import y.base.DataProvider;
import y.base.Edge;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.geom.YPoint;
import y.layout.CanonicMultiStageLayouter;
import y.layout.EdgeLayout;
import y.layout.LayoutGraph;
import y.layout.NodeLayout;

/**
 * Lays out a tree bottom up: the {@link NodePlacer} of each node, given by the data provider
 * {@link #NODE_PLACER_DPKEY}, places the subtrees of the node's children around it.
 * Optional data providers give each node a {@link PortAssignment} and an order of its children.
 */
public class GenericTreeLayouter extends CanonicMultiStageLayouter
{
	/** Key of the node data provider that yields each node's {@link NodePlacer}. */
	public static final Object NODE_PLACER_DPKEY = "y.layout.tree.GenericTreeLayouter.NODE_PLACER_DPKEY";

	/** Key of the node data provider that yields the comparator for each node's out-edges. */
	public static final Object CHILD_COMPARATOR_DPKEY = "y.layout.tree.GenericTreeLayouter.CHILD_COMPARATOR_DPKEY";

	/** Key of the node data provider that yields each node's {@link PortAssignment}. */
	public static final Object PORT_ASSIGNMENT_DPKEY = "y.layout.tree.GenericTreeLayouter.PORT_ASSIGNMENT_DPKEY";

	private final NodePlacer defaultNodePlacer = new DefaultNodePlacer();
	private final PortAssignment defaultPortAssignment = new DefaultPortAssignment();
	private boolean integratedEdgeLabeling;
	private boolean integratedNodeLabeling;

	/**
	 * Sets whether edge labels are to be part of the subtree shapes: the labels of the edge into
	 * a node are stacked outside the node's side where the edge enters, beside the edge's last segment.
	 */
	public void setIntegratedEdgeLabeling(boolean integratedEdgeLabeling)
	{
		this.integratedEdgeLabeling = integratedEdgeLabeling;
	}

	/** Sets whether node labels are to be part of the subtree shapes (see {@link #setIntegratedEdgeLabeling}). */
	public void setIntegratedNodeLabeling(boolean integratedNodeLabeling)
	{
		this.integratedNodeLabeling = integratedNodeLabeling;
	}

	public boolean canLayoutCore(LayoutGraph graph)
	{
		return Trees.isTree(graph);
	}

	public void doLayoutCore(LayoutGraph graph)
	{
		// writable copies of the providers: processors fill in the nodes they add
		final NodeMap placers = copy(graph, NODE_PLACER_DPKEY);
		final NodeMap portAssignments = copy(graph, PORT_ASSIGNMENT_DPKEY);
		final NodeMap comparators = copy(graph, CHILD_COMPARATOR_DPKEY);
		final List processors = new ArrayList();
		final Node[] nodes = graph.getNodeArray();
		for (int i = 0; i < nodes.length; i++) {
			final Processor processor = placer(placers, nodes[i]).createProcessor(this, graph, nodes[i]);
			if (processor != null) {
				processor.preProcess(placers, portAssignments, comparators);
				processors.add(processor);
			}
		}

		final NodeMap connectors = graph.createNodeMap();
		final NodeMap nodeShapes = graph.createNodeMap();
		final NodeMap subtreeShapes = graph.createNodeMap();
		final NodeList order = new NodeList();
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			final Node v = nc.node();
			final NodePlacer placer = placer(placers, v);
			Comparator comparator = (Comparator)comparators.get(v);
			if (comparator == null) {
				comparator = placer.createComparator();
			}
			if (comparator != null) {
				v.sortOutEdges(comparator);
			}
			if (v.outDegree() > 0) {
				placer.determineChildConnectors(v, connectors);
			}
			if (v.inDegree() == 0) {
				order.add(v);
			}
		}
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			final PortAssignment portAssignment = (PortAssignment)portAssignments.get(nc.node());
			(portAssignment != null ? portAssignment : defaultPortAssignment).assignPorts(graph, nc.node());
		}
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			final SubtreeShape shape = new SubtreeShape(graph, nc.node());
			if (integratedNodeLabeling) {
				shape.addNodeLabels();
			}
			if (integratedEdgeLabeling && nc.node().inDegree() > 0) {
				shape.addEdgeLabels(connectors.getInt(nc.node()));
			}
			nodeShapes.set(nc.node(), shape);
		}

		// the roots, then the nodes level by level; placed from the last on, children before parents
		for (NodeCursor nc = order.nodes(); nc.ok(); nc.next()) {
			for (Edge e = nc.node().firstOutEdge(); e != null; e = e.nextOutEdge()) {
				order.add(e.target());
			}
		}
		for (ListCell cell = order.lastCell(); cell != null; cell = cell.pred()) {
			final Node v = (Node)cell.getInfo();
			subtreeShapes.set(v, placer(placers, v).placeSubtree(nodeShapes, subtreeShapes, graph, v,
					(byte)connectors.getInt(v)));
		}

		for (int i = processors.size() - 1; i >= 0; i--) {
			((Processor)processors.get(i)).postProcess();
		}
		for (NodeCursor nc = graph.nodes(); nc.ok() && integratedEdgeLabeling; nc.next()) {
			if (nc.node().inDegree() > 0) {
				final Rectangle2D[] room = ((SubtreeShape)nodeShapes.get(nc.node())).edgeLabelRoom(connectors.getInt(nc.node()));
				for (int i = 0; i < room.length - 1; i++) {
					graph.setLabelLocation(nc.node().firstInEdge(), i, room[i].getX(), room[i].getY());
				}
			}
		}
		graph.disposeNodeMap(subtreeShapes);
		graph.disposeNodeMap(nodeShapes);
		graph.disposeNodeMap(connectors);
		graph.disposeNodeMap(comparators);
		graph.disposeNodeMap(portAssignments);
		graph.disposeNodeMap(placers);
	}

	/** Returns a new node map holding the values of the provider registered under the key. */
	private static NodeMap copy(LayoutGraph graph, Object key)
	{
		final NodeMap map = graph.createNodeMap();
		final DataProvider dp = graph.getDataProvider(key);
		if (dp != null) {
			for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
				map.set(nc.node(), dp.get(nc.node()));
			}
		}
		return map;
	}

	private NodePlacer placer(NodeMap placers, Node v)
	{
		final NodePlacer placer = (NodePlacer)placers.get(v);
		return placer != null ? placer : defaultNodePlacer;
	}

	/**
	 * The outline of a placed subtree in absolute coordinates. It holds the subtree's nodes
	 * and edges, which move along with it, and the point where the edge from the parent
	 * enters it (the connector), reached through the target points of that edge.
	 */
	public static class SubtreeShape
	{
		/** the gap between an edge label and its neighbours */
		private static final double LABEL_GAP = 2;
		final LayoutGraph graph;
		private final Node root;
		private final List nodes = new ArrayList();
		private final List edges = new ArrayList();
		/** the bends of the root's in-edge from the connector on */
		private final List targetPoints = new ArrayList();
		private final Rectangle2D.Double bounds;
		private double connectorX;
		private double connectorY;
		/** whether the root's labels count as part of it */
		private boolean nodeLabels;

		/** The shape of the node alone; its connector is the target port of its in-edge. */
		SubtreeShape(LayoutGraph graph, Node root)
		{
			this.graph = graph;
			this.root = root;
			final NodeLayout nl = graph.getLayout(root);
			bounds = new Rectangle2D.Double(nl.getX(), nl.getY(), nl.getWidth(), nl.getHeight());
			nodes.add(root);
			final YPoint c = root.inDegree() > 0 ? graph.getTargetPointAbs(root.firstInEdge()) : graph.getCenter(root);
			connectorX = c.x;
			connectorY = c.y;
		}

		/** The shape of the route of an edge alone; its connector is the target point. */
		SubtreeShape(LayoutGraph graph, Edge edge)
		{
			this.graph = graph;
			this.root = edge.target();
			final YPoint t = graph.getTargetPointAbs(edge);
			bounds = new Rectangle2D.Double(t.x, t.y, 0, 0);
			connectorX = t.x;
			connectorY = t.y;
			addEdgeSegments(graph, edge);
		}

		public Node getRoot()
		{
			return root;
		}

		/** Returns the box of the root, with its labels if they count as part of it. */
		Rectangle2D getRootBounds()
		{
			final NodeLayout nl = graph.getLayout(root);
			final Rectangle2D r = new Rectangle2D.Double(nl.getX(), nl.getY(), nl.getWidth(), nl.getHeight());
			if (nodeLabels) {
				final Rectangle2D[] labels = graph.getLabelBoxes(root);
				for (int i = 0; i < labels.length; i++) {
					r.add(labels[i]);
				}
			}
			return r;
		}

		/** Lets the root's labels count as part of the root and adds them to the outline. */
		void addNodeLabels()
		{
			nodeLabels = true;
			bounds.add(getRootBounds());
		}

		/**
		 * Adds room for the labels of the root's in-edge to the outline: the labels are stacked
		 * outward from the root's side where the edge enters, beside the edge's last segment, which
		 * begins at a new bend beyond them. The bend becomes the connector.
		 */
		void addEdgeLabels(int side)
		{
			final Rectangle2D[] room = edgeLabelRoom(side);
			if (room.length > 1) {
				for (int i = 0; i < room.length; i++) {
					bounds.add(room[i]);
				}
				addTargetPoint(room[room.length - 1].getX(), room[room.length - 1].getY());
			}
		}

		/**
		 * Returns the boxes of the labels of the root's in-edge, entering on the given side
		 * (0 north, 1 east, 2 south, 3 west), as {@link #addEdgeLabels} stacks them, and last the bend.
		 */
		Rectangle2D[] edgeLabelRoom(int side)
		{
			final Edge e = root.firstInEdge();
			final Rectangle2D[] labels = graph.getLabelBoxes(e);
			final Rectangle2D[] room = new Rectangle2D[labels.length + 1];
			final Rectangle2D r = getRootBounds();
			final YPoint t = graph.getTargetPointAbs(e);
			final AbstractRotatableNodePlacer.Vector u = AbstractRotatableNodePlacer.Vector.fromDirectionIndex(side);
			double x = u.get(0) < 0 ? r.getMinX() : u.get(0) > 0 ? r.getMaxX() : t.x;
			double y = u.get(1) < 0 ? r.getMinY() : u.get(1) > 0 ? r.getMaxY() : t.y;
			for (int i = 0; i < labels.length; i++) {
				final double w = labels[i].getWidth();
				final double h = labels[i].getHeight();
				room[i] = new Rectangle2D.Double(x + (u.get(0) < 0 ? -LABEL_GAP - w : LABEL_GAP),
						y + (u.get(1) < 0 ? -LABEL_GAP - h : LABEL_GAP), w, h);
				x += u.get(0) * (w + LABEL_GAP);
				y += u.get(1) * (h + LABEL_GAP);
			}
			room[labels.length] = new Rectangle2D.Double(x, y, 0, 0);
			return room;
		}

		public Rectangle2D getBounds()
		{
			return (Rectangle2D)bounds.clone();
		}

		public double getMinX()
		{
			return bounds.getMinX();
		}

		public double getMinY()
		{
			return bounds.getMinY();
		}

		public double getMaxX()
		{
			return bounds.getMaxX();
		}

		public double getMaxY()
		{
			return bounds.getMaxY();
		}

		public double getConnectorX()
		{
			return connectorX;
		}

		public double getConnectorY()
		{
			return connectorY;
		}

		/** Moves the shape with its nodes, its edges' bends and its connector. */
		public void move(double dx, double dy)
		{
			bounds.x += dx;
			bounds.y += dy;
			connectorX += dx;
			connectorY += dy;
			for (int i = 0; i < targetPoints.size(); i++) {
				final YPoint p = (YPoint)targetPoints.get(i);
				targetPoints.set(i, new YPoint(p.x + dx, p.y + dy));
			}
			for (int i = 0; i < nodes.size(); i++) {
				final NodeLayout nl = graph.getLayout((Node)nodes.get(i));
				nl.setLocation(nl.getX() + dx, nl.getY() + dy);
			}
			for (int i = 0; i < edges.size(); i++) {
				final EdgeLayout el = graph.getLayout((Edge)edges.get(i));
				for (int j = 0; j < el.pointCount(); j++) {
					final YPoint p = el.getPoint(j);
					el.setPoint(j, p.x + dx, p.y + dy);
				}
			}
		}

		/** Appends the target points, from the connector on, to the bends of the in-edge. */
		public void appendTargetPoints(EdgeLayout edgeLayout)
		{
			for (int i = 0; i < targetPoints.size(); i++) {
				final YPoint p = (YPoint)targetPoints.get(i);
				edgeLayout.addPoint(p.x, p.y);
			}
		}

		/** Adds the bends of the edge to the outline; they move with the shape from now on. */
		public void addEdgeSegments(LayoutGraph graph, Edge edge)
		{
			edges.add(edge);
			final EdgeLayout el = graph.getLayout(edge);
			for (int i = 0; i < el.pointCount(); i++) {
				bounds.add(el.getPoint(i).x, el.getPoint(i).y);
			}
		}

		/** Adds the other shape, its nodes and edges to this one. */
		public void mergeWith(SubtreeShape other)
		{
			bounds.add(other.bounds);
			nodes.addAll(other.nodes);
			edges.addAll(other.edges);
		}

		/** Adds a bend before the target points; it becomes the connector. */
		public void addTargetPoint(double x, double y)
		{
			targetPoints.add(0, new YPoint(x, y));
			connectorX = x;
			connectorY = y;
		}

		/** Adds the target points to the outline. */
		public void updateConnectorShape()
		{
			for (int i = 0; i < targetPoints.size(); i++) {
				final YPoint p = (YPoint)targetPoints.get(i);
				bounds.add(p.x, p.y);
			}
		}
	}
}
