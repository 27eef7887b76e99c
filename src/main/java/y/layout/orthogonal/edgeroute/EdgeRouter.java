/*
 * Turns routing paths into edits of a planar, grid-backed embedding, adding each routed edge as a
 * chain of pieces. routeEdges walks the input edges; a self loop goes to routeSelfLoop, and any
 * other edge gets a path from RoutingState.findPath whose segments routeSegments hands, by type,
 * to the create, join, cross and pass handlers. Those handlers share newEdge, sibling, currentEdge
 * and newEdges, so createEdgeSegment must run first for each edge: it opens newEdge and newEdges,
 * which the later handlers cut and extend. When enabled, each closed piece splits its face through
 * setFaceRoute so the state sees current faces; when disabled, the state is dropped after each
 * edge.
 */
package y.layout.orthogonal.edgeroute;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.ListCell;
import y.base.Node;
import y.base.YList;
import y.layout.orthogonal.internal.grid.GridCell;
import y.layout.orthogonal.internal.grid.OrthogonalGrid;
import y.layout.planar.Face;

public class EdgeRouter
{
	private RoutingContext context;
	private Graph graph;
	private OrthogonalGrid grid;
	private RoutingState state;
	/**
	 * newEdge is the open piece of currentEdge, always ending at currentEdge's target; each pass
	 * or cross handler cuts it at a node and replaces it with a fresh continuation. sibling holds
	 * the reverse of the last piece closed.
	 */
	private Edge newEdge, sibling, currentEdge;
	/**
	 * When true, faces are split after every piece and one RoutingState serves all edges; when
	 * false, no face is split and the state is rebuilt for each edge.
	 */
	private boolean enabled = true;
	/**
	 * Pieces of currentEdge in path order; joinExisting stores this list as currentEdge's
	 * segments.
	 */
	private EdgeList newEdges;

	public EdgeRouter(RoutingContext context)
	{
		this.context = context;
		graph = this.context.getGraph();
		grid = this.context.getGrid();
	}

	/**
	 * Has an effect only while a state exists; after routeEdges in disabled mode the state is
	 * already null.
	 */
	public void finish()
	{
		if (state != null)
			state.cleanUp();
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}


	public boolean getEnabled()
	{
		return enabled;
	}

	/**
	 * Routes a single edge with face updates off, so routeEdges cleans the state itself right
	 * after the edge.
	 */
	public static void routeEdge(RoutingContext context, Edge edge)
	{
		EdgeRouter router = new EdgeRouter(context);
		router.enabled = false;
		router.routeEdges(new EdgeList(edge));
		router.finish();
	}

	/**
	 * Builds the route into segments before any graph edit and gives up when findRoute returns
	 * more than the edge's current piece count. For example, with 3 existing pieces a result of 4
	 * returns false, while 3 routes the edge.
	 */
	public static boolean tryRouteEdge(RoutingContext context, Edge edge)
	{
		EdgeList segments = new EdgeList();
		YList pieces = context.getSegments(edge);
		EdgeRouter router = new EdgeRouter(context);
		router.state = new RoutingState(context);
		router.enabled = false;

		if (router.state.findRoute(edge, segments) > pieces.size())
			return false;

		// Must be set before routeSegments, because createEdgeSegment reads currentEdge's source
		// and target.
		router.currentEdge = edge;
		router.routeSegments(segments);
		router.finish();
		return true;
	}

	public void routeEdges(EdgeList edges)
	{
		EdgeCursor cur = edges.edges();
		while (cur.ok())
		{
			// Created lazily, since disabled mode discards the state after each edge and the next
			// edge needs a new one built against the changed graph.
			if (state == null)
				state = new RoutingState(context);

			currentEdge = cur.edge();

			if (currentEdge.isSelfLoop())
				routeSelfLoop(currentEdge);
			else
				routeSegments(state.findPath(currentEdge.source(), currentEdge.target()));

			// In disabled mode the state is cleaned and dropped, so stale faces never carry over
			// to the next edge.
			if (!enabled)
			{
				state.cleanUp();
				state = null;
			}

			cur.next();
		}
	}

	private void routeSelfLoop(Edge edge)
	{
		Node node = edge.source();
		Edge sibling = context.createReverseEdge(edge);

		// The two addFirst calls leave sibling ahead of edge at the front of the node's outer edge
		// list.
		EdgeList edges = context.getOuterEdges(node);
		edges.addFirst(edge);
		edges.addFirst(sibling);
		System.out.println("Selfloop");
		// The face of the list's last edge is the one the loop splits.
		if (enabled)
		{
			Edge lastEdge = edges.lastEdge();
			setFaceRoute(context.getFace(lastEdge), edge);
		}
	}

	private void routeSegments(EdgeList segments)
	{
		// Holds the piece each handler returns; START returns null and is excluded from face
		// splitting below.
		Edge newEdge = null;
		EdgeCursor cur = segments.edges();

		while (cur.ok())
		{
			Edge e = cur.edge();
			int type = state.getEdgeType(e);

			switch (type)
			{
				case RoutingState.START://path edge
					newEdge = createEdgeSegment(e);
					break;

				case RoutingState.JOIN://join
					newEdge = joinExisting(e);
					break;

				case RoutingState.CROSS://pass on edge
					newEdge = splitEdgeAt(e);
					break;

				case RoutingState.PASS://pass on node
					newEdge = splitAtNode(e);
					break;

				case RoutingState.PASS_BACK:
					newEdge = routeOtherSide(e);
					break;

				default:
					throw new RuntimeException("Bad routing edge type!");
			}

			// Each non-start type closes a piece, which then splits the face the state holds for
			// the path edge's source.
			if (enabled && (type != RoutingState.START))
			{
				setFaceRoute(state.getFace(e.source()), newEdge);
			}

			cur.next();
		}
	}

	/**
	 * Opens the route: the new edge goes into the source's rotation at the edge leaving the source
	 * in the face the state assigns to segment's target. It also starts a new newEdges list with
	 * that edge.
	 */
	private Edge createEdgeSegment(Edge segment)
	{
		newEdge = graph.createEdge(currentEdge.source(), currentEdge.target());
		Edge connectingEdge = findEdgeBetween(currentEdge.source(), segment.target());

		context.insertEdge(currentEdge.source(), connectingEdge, newEdge);
		newEdges = new EdgeList();
		ListCell cell = newEdges.addLast(newEdge);
		context.setSegmentCell(newEdge, cell);
		context.setOriginalEdge(newEdge, currentEdge);

		return null;
	}

	/**
	 * Closes the route at the target by inserting newEdge's reverse next to the face edge leaving
	 * the target, then records the finished piece list. newEdge itself is returned for the face
	 * split.
	 */
	private Edge joinExisting(Edge existingEdge)
	{
		sibling = context.createReverseEdge(newEdge);
		Edge curEdge = findEdgeBetween(currentEdge.target(), existingEdge.source());
		context.insertEdge(currentEdge.target(), curEdge, sibling);
		context.setSegments(currentEdge, newEdges);
		return newEdge;
	}

	/**
	 * Cuts newEdge at the pass node and puts its reverse before the first edge leaving that node
	 * after sibling. A new continuation then starts after the node's linked edge, and the closed
	 * piece is linked to it.
	 */
	private Edge splitAtNode(Edge segment)
	{
		Node splitNode = state.getPassNode(segment);
		graph.changeEdge(newEdge, newEdge.source(), splitNode);
		sibling = context.createReverseEdge(newEdge);
		Edge siblingSegment = findEdgeFrom(splitNode, sibling);
		context.insertEdgeBefore(splitNode, siblingSegment, sibling);
		Edge splitEdge = newEdge;
		newEdge = graph.createEdge(splitNode, currentEdge.target());
		// The linked edge may point either way; its reverse is taken so insertEdgeAfter always
		// gets an edge leaving splitNode.
		Edge curNextSegment = context.getLinkedEdge(siblingSegment);
		if (curNextSegment.source() != splitNode)
			curNextSegment = context.getReverseEdge(curNextSegment);
		context.insertEdgeAfter(splitNode, curNextSegment, newEdge);

		context.setLinkedEdge(splitEdge, newEdge);
		ListCell cell = newEdges.addLast(newEdge);
		context.setSegmentCell(newEdge, cell);
		context.setOriginalEdge(newEdge, currentEdge);
		return splitEdge;
	}

	/**
	 * Like splitAtNode, but from the other side: the closed piece's reverse goes after the edge
	 * linked to passEdge and the continuation goes before passEdge. The link also runs from the
	 * continuation back to the closed piece.
	 */
	private Edge routeOtherSide(Edge segment)
	{

		Node passNode = state.getPassNode(segment);
		graph.changeEdge(newEdge, newEdge.source(), passNode);
		sibling = context.createReverseEdge(newEdge);

		Edge passEdge = findEdgeBetween(passNode, segment.target());
		Edge inBetweenEdge = context.getLinkedEdge(passEdge);
		if (inBetweenEdge.source() != passNode)
			inBetweenEdge = context.getReverseEdge(inBetweenEdge);
		context.insertEdgeAfter(passNode, inBetweenEdge, sibling);

		Edge tmpEdge = newEdge;
		newEdge = graph.createEdge(passNode, currentEdge.target());
		context.insertEdgeBefore(passNode, passEdge, newEdge);
		ListCell cell = newEdges.addLast(newEdge);
		context.setSegmentCell(newEdge, cell);
		context.setOriginalEdge(newEdge, currentEdge);

		context.setLinkedEdge(newEdge, tmpEdge);
		return tmpEdge;
	}

	/**
	 * Routes across a crossed edge: tempSegment and its reverse edgeToSplit are both replaced by
	 * two halves meeting at a new split node. The halves take the old edge's place in its
	 * original's piece list, and newEdge is then cut at that node and continued.
	 */
	private Edge splitEdgeAt(Edge segment)
	{
		Edge tempSegment = state.getCrossedEdge(segment);
		Edge edgeToSplit = context.getReverseEdge(tempSegment);
		Edge e1 = null, e2 = null, e3 = null, e4 = null;
		Node tt = tempSegment.target(), ts = tempSegment.source();
		Node node;
		Edge ee1, ee2, ee3;
		Face edgeFace = null;
		boolean flippedNodes = false;
		GridCell s, t;

		s = grid.getCell(tt);
		t = grid.getCell(ts);

		// Normalizes cell order. If cell(ts) follows cell(tt), the ends, cells and edges are
		// swapped, so the adjacency test below holds whichever way round the cells were linked.
		// flippedNodes records the swap so the insertion sides at the new node swap too.
		if (t == s.getNext())
		{
			flippedNodes = true;
			node = tt;
			tt = ts;
			ts = node;
			GridCell swapCell = s;
			s = t;
			t = swapCell;
			Edge swapEdge = tempSegment;
			tempSegment = edgeToSplit;
			edgeToSplit = swapEdge;
		}

		// The new node's cell is linked after s here, but after s's successor in the other branch.
		if (s == t.getNext())
		{
			ee1 = edgeToSplit;
			node = graph.createNode();
			context.addSplitNode(node);

			s.setNext(grid.createCell(s, node));
			// This branch reads the piece list of edgeToSplit's original without a null check, so
			// edgeToSplit must already be a piece here.
			if (!context.isReverseEdge(ee1))
			{
				e3 = context.getFirstLinkingEdge(edgeToSplit);
				e4 = context.getLinkedEdge(edgeToSplit);
				ee3 = context.getOriginalEdge(ee1);
				YList pieces = context.getSegments(ee3);
				context.markChanged(ee3);

				ee1 = graph.createEdge(tt, node);
				e1 = context.createReverseEdge(ee1);

				e2 = graph.createEdge(node, ts);
				ee2 = context.createReverseEdge(e2);

				context.setOriginalEdge(ee1, ee3);
				context.setOriginalEdge(e2, ee3);

				// Both halves are inserted before the old piece's cell, so its position in the
				// list is kept, with the tt-side half first.
				ListCell cell = pieces.insertBefore(ee1, context.getSegmentCell(edgeToSplit));
				context.setSegmentCell(ee1, cell);

				cell = pieces.insertBefore(e2, context.getSegmentCell(edgeToSplit));
				context.setSegmentCell(e2, cell);

				pieces.remove(edgeToSplit);

				context.setLinkedEdge(ee1, e4);
				// Links that lead into the old piece are moved to the matching half.
				if (e3 != null && context.getLinkedEdge(e3) != null)
					context.setLinkedEdge(e3, e2);
			}
			else
			{
				e3 = context.getSecondLinkingEdge(tempSegment);
				e4 = context.getLinkedEdge(tempSegment);
				ee3 = context.getOriginalEdge(tempSegment);
				YList pieces = context.getSegments(ee3);
				context.markChanged(ee3);

				e1 = graph.createEdge(node, tt);
				ee1 = context.createReverseEdge(e1);

				ee2 = graph.createEdge(ts, node);
				e2 = context.createReverseEdge(ee2);

				context.setOriginalEdge(e1, ee3);
				context.setOriginalEdge(ee2, ee3);

				ListCell cell = pieces.insertBefore(ee2, context.getSegmentCell(tempSegment));
				context.setSegmentCell(ee2, cell);

				cell = pieces.insertBefore(e1, context.getSegmentCell(tempSegment));
				context.setSegmentCell(e1, cell);

				pieces.remove(tempSegment);

				context.setLinkedEdge(e1, e4);
				if (e3 != null && context.getLinkedEdge(e3) != null)
					context.setLinkedEdge(e3, ee2);
			}

			// Splices the halves into the rotations at tt and ts, attaches the outward halves at
			// the new node, and then removes or hides the crossed pair.
			context.replaceAdjacentEdge(tt, edgeToSplit, ee1);
			context.getOuterEdges(node).add(e1);
			context.replaceEdge(ts, tempSegment, ee2);
			context.getOuterEdges(node).add(e2);
			removeOrHide(edgeToSplit);
			removeOrHide(tempSegment);
		}
		else
		{
			GridCell w;
			node = graph.createNode();
			context.addSplitNode(node);
			w = (GridCell)s.getNext();
			w.setNext(grid.createCell(w, node));
			if (!context.isReverseEdge(edgeToSplit))
			{
				ee2 = graph.createEdge(tt, node);
				e1 = context.createReverseEdge(ee2);

				e2 = graph.createEdge(node, ts);
				ee1 = context.createReverseEdge(e2);

				ee3 = context.getOriginalEdge(edgeToSplit);
				if (ee3 == null)
				{
					// the edge has not been split before, so it becomes the original of both halves
					EdgeList pieces = new EdgeList();
					context.setSegments(edgeToSplit, pieces);
					ListCell cell = pieces.addLast(ee2);
					context.setSegmentCell(ee2, cell);
					cell = pieces.addLast(e2);
					context.setSegmentCell(e2, cell);
					context.setOriginalEdge(ee2, edgeToSplit);
					context.setOriginalEdge(e2, edgeToSplit);
					context.markChanged(edgeToSplit);
				}
				else
				{
					context.markChanged(ee3);
					YList pieces = context.getSegments(ee3);
					e3 = context.getFirstLinkingEdge(edgeToSplit);
					e4 = context.getSecondLinkingEdge(edgeToSplit);

					ListCell cell = pieces.insertBefore(ee2, context.getSegmentCell(edgeToSplit));
					context.setSegmentCell(ee2, cell);

					cell = pieces.insertBefore(e2, context.getSegmentCell(edgeToSplit));
					context.setSegmentCell(e2, cell);

					pieces.remove(edgeToSplit);
					context.setOriginalEdge(ee2, ee3);
					context.setOriginalEdge(e2, ee3);

					// Only links that pointed at the removed edge are redirected, each to the half
					// on its own side.
					if (e3 != null && context.getLinkedEdge(e3) == edgeToSplit)
						context.setLinkedEdge(e3, e2);
					if (e4 != null && context.getLinkedEdge(e4) == edgeToSplit)
						context.setLinkedEdge(e4, ee2);
				}
			}
			else
			{
				ee1 = graph.createEdge(ts, node);
				e2 = context.createReverseEdge(ee1);

				e1 = graph.createEdge(node, tt);
				ee2 = context.createReverseEdge(e1);

				ee3 = context.getOriginalEdge(tempSegment);
				if (ee3 == null)
				{
					// the edge has not been split before, so it becomes the original of both halves
					EdgeList pieces = new EdgeList();
					context.setSegments(tempSegment, pieces);
					ListCell cell = pieces.addLast(ee1);
					context.setSegmentCell(ee1, cell);
					cell = pieces.addLast(e1);
					context.setSegmentCell(e1, cell);
					context.setOriginalEdge(ee1, tempSegment);
					context.setOriginalEdge(e1, tempSegment);
					context.markChanged(tempSegment);
				}
				else
				{
					context.markChanged(ee3);
					YList pieces = context.getSegments(ee3);
					e3 = context.getFirstLinkingEdge(tempSegment);
					e4 = context.getSecondLinkingEdge(tempSegment);

					ListCell cell = pieces.insertBefore(ee1, context.getSegmentCell(tempSegment));
					context.setSegmentCell(ee1, cell);

					cell = pieces.insertBefore(e1, context.getSegmentCell(tempSegment));
					context.setSegmentCell(e1, cell);

					pieces.remove(tempSegment);
					context.setOriginalEdge(ee1, ee3);
					context.setOriginalEdge(e1, ee3);

					if (e3 != null && context.getLinkedEdge(e3) == tempSegment)
						context.setLinkedEdge(e3, e1);
					if (e4 != null && context.getLinkedEdge(e4) == tempSegment)
						context.setLinkedEdge(e4, ee1);
				}
			}

			context.replaceEdge(tt, edgeToSplit, ee2);
			context.getOuterEdges(node).add(e1);
			context.replaceEdge(ts, tempSegment, ee1);
			context.getOuterEdges(node).add(e2);
			removeOrHide(edgeToSplit);
			removeOrHide(tempSegment);
		}

		// From here node is the crossing node in either branch.
		context.markChanged(currentEdge);
		graph.changeEdge(newEdge, newEdge.source(), node);

		Edge tmpEdge = newEdge;
		Edge tmpSibling = context.createReverseEdge(tmpEdge);

		// The closed piece's reverse and the continuation go on opposite halves at node, so the
		// route passes straight through the crossing; flippedNodes swaps which half each uses.
		if (flippedNodes)
			context.insertEdgeAfter(node, e1, tmpSibling);
		else
			context.insertEdgeAfter(node, e2, tmpSibling);

		newEdge = graph.createEdge(node, currentEdge.target());

		if (flippedNodes)
			context.insertEdgeAfter(node, e2, newEdge);
		else
			context.insertEdgeAfter(node, e1, newEdge);

		context.setOriginalEdge(newEdge, currentEdge);

		ListCell cell = newEdges.addLast(newEdge);
		context.setSegmentCell(newEdge, cell);

		return tmpEdge;
	}

	// follows the edge sequence from the given edge until an edge leaving source is reached
	private Edge findEdgeFrom(Node source, Edge edge)
	{
		// Starts from the edge after the given one and never returns the given edge itself. An
		// edge leaving source must be reachable, or the loop never ends.
		while ((edge = context.getNextEdge(edge)).source() != source)
			;
		return edge;
	}

	/**
	 * Scans the face the state holds for target and returns the first edge leaving source, or null
	 * when there is none.
	 */
	private Edge findEdgeBetween(Node source, Node target)
	{
		Edge e = null;

		EdgeCursor cur = state.getFace(target).edges();

		while (cur.ok())
		{
			if (cur.edge().source() == source)
			{
				e = cur.edge();
				break;
			}

			cur.next();
		}

		return e;
	}


	// splits the face along the routed edge and passes the resulting faces to the routing state
	private void setFaceRoute(Face leftFace, Edge edge)
	{
		Face[] faces;
		Node node = edge.target();

		// A split node target needs the node-aware face split.
		if (context.isSplitNode(node))
		{
			faces = context.splitFaceAtNode(leftFace, edge, node);
		}
		else
			faces = context.splitFace(leftFace, edge);

		// Keeps the state's face map current for later getFace and findEdgeBetween calls.
		state.replaceFace(leftFace, faces);
	}

	private void removeOrHide(Edge edge)
	{
		// The context decides whether a replaced edge is deleted or only hidden.
		if (context.isRemovable(edge))
			graph.removeEdge(edge);
		else
			graph.hide(edge);
	}

	protected void printOuterEdges(Node node)
	{
		System.out.println("OuterEdges[" + node + "]" + context.getOuterEdges(node));
	}

	protected void printInnerEdges(Node node)
	{
		System.out.println("InnerEdges[" + node + "]" + context.getInnerEdges(node));
	}
}
