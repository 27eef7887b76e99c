package y.layout.orthogonal.edgeroute;

import java.util.HashMap;
import java.util.Iterator;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeMap;
import y.base.YList;
import y.layout.planar.Face;

/**
 * The dual graph of the faces of a {@link RoutingContext}, in which a route for an edge is searched.
 * <p>
 * Each face is a dual node. A step from one face to another crosses an edge of its boundary
 * (type 2), or passes a split node where the edge of the face continues in a linked edge, crossing
 * the edges between them (type 3, or type 4 in the opposite direction). A route starts with a
 * step from its source into a face at it (type 0) and ends with a step from a face into its target
 * (type 1). The shortest route has the fewest crossings.
 * </p>
 */
class RoutingState
{
	// path edge types
	static final int START = 0;
	static final int JOIN = 1;
	static final int CROSS = 2;
	static final int PASS = 3;
	static final int PASS_BACK = 4;

	private RoutingContext context;
	private Graph dual = new Graph();
	private NodeMap faces; // Face of each dual node
	private EdgeMap steps; // Step of each dual edge
	private HashMap faceNodes = new HashMap(); // dual node of each Face
	private Node from, to; // the dual nodes of the ends of the last searched route

	// the edge whose route findRoute took out of the embedding, its pieces and their places
	private Edge routedEdge;
	private YList oldRoute;
	private YList detached = new YList(); // pairs of an edge and the outer edge it followed

	private static class Step
	{
		int type;
		Edge crossed;
		Node passed;

		Step(int type, Edge crossed, Node passed)
		{
			this.type = type;
			this.crossed = crossed;
			this.passed = passed;
		}
	}

	RoutingState(RoutingContext context)
	{
		this.context = context;
		faces = dual.createNodeMap();
		steps = dual.createEdgeMap();
		build();
	}

	private void build()
	{
		dual.clear();
		faceNodes.clear();
		replaceFace(null, context.computeFaces());
	}

	Face getFace(Node dualNode)
	{
		return (Face) faces.get(dualNode);
	}

	int getEdgeType(Edge pathEdge)
	{
		return ((Step) steps.get(pathEdge)).type;
	}

	Edge getCrossedEdge(Edge pathEdge)
	{
		return ((Step) steps.get(pathEdge)).crossed;
	}

	Node getPassNode(Edge pathEdge)
	{
		return ((Step) steps.get(pathEdge)).passed;
	}

	private void addStep(Node v, Node w, int type, Edge crossed, Node passed)
	{
		steps.set(dual.createEdge(v, w), new Step(type, crossed, passed));
	}

	/**
	 * Puts the given faces in the place of <code>old</code> (none if <code>null</code>) and adds
	 * their steps to and from the faces around them.
	 */
	void replaceFace(Face old, Face[] parts)
	{
		if (old != null)
			dual.removeNode((Node) faceNodes.remove(old));
		for (int i = 0; i < parts.length; i++)
		{
			Node v = dual.createNode();
			faces.set(v, parts[i]);
			faceNodes.put(parts[i], v);
		}
		for (int i = 0; i < parts.length; i++)
		{
			Node v = (Node) faceNodes.get(parts[i]);
			for (EdgeCursor ec = parts[i].edges(); ec.ok(); ec.next())
			{
				Edge e = ec.edge();
				Node w = (Node) faceNodes.get(context.getFace(e));
				if (w != null && w != v)
				{
					addStep(v, w, CROSS, e, null);
					// a face among the parts adds the opposite step itself
					if (!isPart(getFace(w), parts))
						addStep(w, v, CROSS, context.getReverseEdge(e), null);
				}
				Node x = e.source();
				Edge linked = context.getLinkedEdge(e);
				if (context.isSplitNode(x) && linked != null && (linked.source() == x || linked.target() == x))
				{
					if (linked.source() != x)
						linked = context.getReverseEdge(linked);
					w = (Node) faceNodes.get(context.getFace(linked));
					if (w != null && w != v)
					{
						addStep(v, w, PASS, null, x);
						addStep(w, v, PASS_BACK, null, x);
					}
				}
			}
		}
	}

	private static boolean isPart(Face face, Face[] parts)
	{
		for (int i = 0; i < parts.length; i++)
			if (parts[i] == face)
				return true;
		return false;
	}

	/**
	 * Returns the steps of a route with the fewest crossings from <code>source</code> to
	 * <code>target</code>, or an empty list if there is none.
	 */
	EdgeList findPath(Node source, Node target)
	{
		removeEnds();
		from = dual.createNode();
		to = dual.createNode();
		for (EdgeCursor ec = context.getOuterEdges(source).edges(); ec.ok(); ec.next())
			addStep(from, (Node) faceNodes.get(context.faceOf(ec.edge())), START, null, null);
		for (EdgeCursor ec = context.getOuterEdges(target).edges(); ec.ok(); ec.next())
			addStep((Node) faceNodes.get(context.faceOf(ec.edge())), to, JOIN, null, null);

		// breadth first search
		Edge[] pred = new Edge[dual.N()];
		Node[] queue = new Node[dual.N()];
		int head = 0, tail = 0;
		queue[tail++] = from;
		while (head < tail && pred[to.index()] == null)
		{
			Node v = queue[head++];
			for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge())
			{
				Node w = e.target();
				if (w != from && pred[w.index()] == null)
				{
					pred[w.index()] = e;
					queue[tail++] = w;
				}
			}
		}

		EdgeList path = new EdgeList();
		for (Edge e = pred[to.index()]; e != null; e = pred[e.source().index()])
			path.addFirst(e);
		return path;
	}

	private void removeEnds()
	{
		if (from != null && from.getGraph() == dual)
		{
			dual.removeNode(from);
			dual.removeNode(to);
		}
	}

	/**
	 * Takes the current route of the edge out of the embedding and returns the cost of a new route
	 * for it, the number of its pieces, with its steps in <code>path</code>. {@link #cleanUp()}
	 * puts the old route back unless the edge got a new one.
	 */
	int findRoute(Edge edge, EdgeList path)
	{
		routedEdge = edge;
		oldRoute = context.getSegments(edge);
		for (Iterator it = oldRoute.iterator(); it.hasNext();)
		{
			Edge piece = (Edge) it.next();
			detach(piece);
			detach(context.getReverseEdge(piece));
		}
		build();
		path.addAll(findPath(edge.source(), edge.target()));
		return path.size() - 1;
	}

	private void detach(Edge edge)
	{
		EdgeList edges = context.getOuterEdges(edge.source());
		Edge previous = null;
		for (EdgeCursor ec = edges.edges(); ec.edge() != edge; ec.next())
			previous = ec.edge();
		edges.remove(edge);
		detached.add(edge);
		detached.add(previous);
	}

	/**
	 * Removes the dual graph. A route taken out by {@link #findRoute(Edge, EdgeList)} is put back
	 * into the embedding if the edge has no new one; else its pieces leave the graph.
	 */
	void cleanUp()
	{
		if (routedEdge != null)
		{
			Graph graph = context.getGraph();
			boolean restore = context.getSegments(routedEdge) == oldRoute;
			while (!detached.isEmpty())
			{
				Edge previous = (Edge) detached.popLast();
				Edge edge = (Edge) detached.popLast();
				if (!restore)
				{
					if (context.isRemovable(edge))
						graph.removeEdge(edge);
					else
						graph.hide(edge);
				}
				else if (previous == null)
					context.getOuterEdges(edge.source()).addFirst(edge);
				else
					context.insertEdgeAfter(edge.source(), previous, edge);
			}
			if (restore)
				context.computeFaces();
			routedEdge = null;
		}
		dual.clear();
		faceNodes.clear();
	}
}
