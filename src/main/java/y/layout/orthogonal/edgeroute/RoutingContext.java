package y.layout.orthogonal.edgeroute;

import java.util.Comparator;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.YList;
import y.layout.LayoutGraph;
import y.layout.orthogonal.internal.grid.OrthogonalGrid;
import y.layout.planar.Face;

/**
 * The planar embedding that an {@link EdgeRouter} inserts edges into.
 * <p>
 * Every embedded edge has a reverse twin. The outer edges of a node are the embedded edges
 * leaving it, in cyclic order. A face is walked by {@link #getNextEdge(Edge)}: from an edge to the
 * edge that follows its reverse around the reverse's source; so the face whose boundary lists an
 * edge lies just before it around its source.
 * </p>
 * <p>
 * Besides the embedding the context keeps the pieces of split edges: the original edge of each
 * piece, the segment list of each original edge and the cell of each piece in it, the split nodes,
 * linked edges (pieces that continue each other through a node) and the edges marked as changed.
 * </p>
 */
public class RoutingContext
{
	private LayoutGraph graph;
	private OrthogonalGrid grid;
	private NodeMap outerEdges; // EdgeList of the embedded edges leaving each node
	private NodeMap splitNodes;
	private EdgeMap infos; // EdgeInfo of each edge

	// what the context keeps for an edge
	static class EdgeInfo
	{
		Edge reverse;
		boolean isReverse;
		boolean isInput; // an edge of the graph when the context was built
		boolean changed;
		Edge original;
		YList segments;
		ListCell segmentCell;
		Edge linked;
		Edge firstLinking; // links to this edge at its target
		Edge secondLinking; // links to this edge at its source
		Face face; // the face whose boundary lists the edge
	}

	/**
	 * Builds the context from a graph with a planar straight-line drawing: each edge gets a reverse
	 * twin, the edges around each node are ordered by the angle of their lines, the faces are walked,
	 * and each node gets a grid cell.
	 */
	public RoutingContext(LayoutGraph graph)
	{
		this.graph = graph;
		outerEdges = graph.createNodeMap();
		splitNodes = graph.createNodeMap();
		infos = graph.createEdgeMap();

		Edge[] edges = graph.getEdgeArray();
		for (int i = 0; i < edges.length; i++)
		{
			info(edges[i]).isInput = true;
			getOuterEdges(edges[i].source()).add(edges[i]);
			getOuterEdges(edges[i].target()).add(createReverseEdge(edges[i]));
		}

		Comparator byAngle = new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				return Double.compare(angle((Edge) o1), angle((Edge) o2));
			}
		};
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
			getOuterEdges(nc.node()).sort(byAngle);

		grid = new OrthogonalGrid(graph);
		computeFaces();
	}

	private double angle(Edge e)
	{
		return Math.atan2(graph.getCenterY(e.target()) - graph.getCenterY(e.source()),
				graph.getCenterX(e.target()) - graph.getCenterX(e.source()));
	}

	private EdgeInfo info(Edge e)
	{
		EdgeInfo info = (EdgeInfo) infos.get(e);
		if (info == null)
		{
			info = new EdgeInfo();
			infos.set(e, info);
		}
		return info;
	}

	public Graph getGraph()
	{
		return graph;
	}

	public OrthogonalGrid getGrid()
	{
		return grid;
	}

	/**
	 * Walks all faces of the embedding anew.
	 */
	Face[] computeFaces()
	{
		YList faces = new YList();
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
			info(ec.edge()).face = null;
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
			for (EdgeCursor ec = getOuterEdges(nc.node()).edges(); ec.ok(); ec.next())
				if (faceOf(ec.edge()) == null)
					faces.add(walkFace(ec.edge()));
		return (Face[]) faces.toArray(new Face[faces.size()]);
	}

	private Face walkFace(Edge start)
	{
		Face face = new Face();
		Edge e = start;
		do
		{
			face.add(e);
			info(e).face = face;
			e = getNextEdge(e);
		}
		while (e != start);
		return face;
	}

	/**
	 * Returns the face whose boundary lists the edge.
	 */
	Face faceOf(Edge edge)
	{
		return info(edge).face;
	}

	/**
	 * Returns the face that lies between the edge and the next edge around its source: the face
	 * whose boundary lists the reverse edge, i.e. the face reached by crossing the edge.
	 */
	public Face getFace(Edge edge)
	{
		return faceOf(getReverseEdge(edge));
	}

	/**
	 * Splits the face along the given edge, which has been inserted into it with its reverse, by
	 * walking the boundaries on both sides anew. Returns one face if both sides are the same.
	 */
	public Face[] splitFace(Face face, Edge edge)
	{
		Face first = walkFace(edge);
		if (faceOf(getReverseEdge(edge)) == first)
			return new Face[] {first};
		return new Face[] {first, walkFace(getReverseEdge(edge))};
	}

	/**
	 * Splits the face along the given edge, which ends at a split node on the face's boundary.
	 * The walk passes the split node like any other node.
	 */
	public Face[] splitFaceAtNode(Face face, Edge edge, Node node)
	{
		return splitFace(face, edge);
	}

	/**
	 * Creates the reverse twin of the edge in the graph. The twin is not embedded.
	 */
	public Edge createReverseEdge(Edge edge)
	{
		Edge reverse = graph.createEdge(edge.target(), edge.source());
		info(edge).reverse = reverse;
		info(reverse).reverse = edge;
		info(reverse).isReverse = true;
		return reverse;
	}

	public Edge getReverseEdge(Edge edge)
	{
		return info(edge).reverse;
	}

	/**
	 * Whether the edge was made as the twin of another one by {@link #createReverseEdge(Edge)}.
	 */
	public boolean isReverseEdge(Edge edge)
	{
		return info(edge).isReverse;
	}

	/**
	 * Returns the live list of the embedded edges leaving the node, in cyclic order.
	 */
	public EdgeList getOuterEdges(Node node)
	{
		EdgeList edges = (EdgeList) outerEdges.get(node);
		if (edges == null)
		{
			edges = new EdgeList();
			outerEdges.set(node, edges);
		}
		return edges;
	}

	/**
	 * Returns the embedded edges entering the node: the reverses of its outer edges, in their order.
	 */
	public EdgeList getInnerEdges(Node node)
	{
		EdgeList edges = new EdgeList();
		for (EdgeCursor ec = getOuterEdges(node).edges(); ec.ok(); ec.next())
			edges.add(getReverseEdge(ec.edge()));
		return edges;
	}

	private static ListCell findCell(YList list, Object o)
	{
		ListCell cell = list.firstCell();
		while (cell != null && cell.getInfo() != o)
			cell = cell.succ();
		return cell;
	}

	/**
	 * Returns the embedded edge that follows the given one on the boundary of its face.
	 */
	public Edge getNextEdge(Edge edge)
	{
		Edge reverse = getReverseEdge(edge);
		EdgeList edges = getOuterEdges(reverse.source());
		ListCell cell = findCell(edges, reverse).succ();
		return (Edge) (cell != null ? cell : edges.firstCell()).getInfo();
	}

	/**
	 * Inserts the edge at the node into the face whose boundary lists the reference, which lies
	 * just before the reference.
	 */
	public void insertEdge(Node at, Edge reference, Edge edge)
	{
		insertEdgeBefore(at, reference, edge);
	}

	public void insertEdgeBefore(Node at, Edge reference, Edge edge)
	{
		EdgeList edges = getOuterEdges(at);
		edges.insertBefore(edge, findCell(edges, reference));
	}

	public void insertEdgeAfter(Node at, Edge reference, Edge edge)
	{
		EdgeList edges = getOuterEdges(at);
		ListCell next = findCell(edges, reference).succ();
		if (next == null)
			edges.addLast(edge);
		else
			edges.insertBefore(edge, next);
	}

	/**
	 * Puts <code>replacement</code> in the place of <code>old</code> among the outer edges of the
	 * node and on the boundary of the face of <code>old</code>.
	 */
	public void replaceEdge(Node node, Edge old, Edge replacement)
	{
		findCell(getOuterEdges(node), old).setInfo(replacement);
		Face face = faceOf(old);
		if (face != null)
		{
			findCell(face, old).setInfo(replacement);
			info(replacement).face = face;
		}
	}

	/**
	 * Replaces a piece between nodes of adjacent grid cells, as {@link #replaceEdge(Node, Edge, Edge)}.
	 */
	public void replaceAdjacentEdge(Node node, Edge old, Edge replacement)
	{
		replaceEdge(node, old, replacement);
	}

	/**
	 * Returns the pieces of an original edge, or <code>null</code> if it was never split or routed.
	 */
	public YList getSegments(Edge original)
	{
		return info(original).segments;
	}

	public void setSegments(Edge original, EdgeList pieces)
	{
		info(original).segments = pieces;
	}

	public ListCell getSegmentCell(Edge piece)
	{
		return info(piece).segmentCell;
	}

	public void setSegmentCell(Edge piece, ListCell cell)
	{
		info(piece).segmentCell = cell;
	}

	/**
	 * Returns the original edge of a piece, or <code>null</code> for an edge that is no piece.
	 */
	public Edge getOriginalEdge(Edge piece)
	{
		return info(piece).original;
	}

	public void setOriginalEdge(Edge piece, Edge original)
	{
		info(piece).original = original;
	}

	/**
	 * Returns the edge that continues the given one through a node, or <code>null</code>.
	 */
	public Edge getLinkedEdge(Edge edge)
	{
		return info(edge).linked;
	}

	/**
	 * Links the edge to <code>linked</code>, which it meets at a node; the edge becomes the first
	 * linking edge of <code>linked</code> if they meet at its target, else the second.
	 */
	public void setLinkedEdge(Edge edge, Edge linked)
	{
		info(edge).linked = linked;
		if (linked != null)
		{
			if (linked.target() == edge.source() || linked.target() == edge.target())
				info(linked).firstLinking = edge;
			else
				info(linked).secondLinking = edge;
		}
	}

	/**
	 * Returns the edge that was last linked to the given one at its target.
	 */
	public Edge getFirstLinkingEdge(Edge edge)
	{
		return info(edge).firstLinking;
	}

	/**
	 * Returns the edge that was last linked to the given one at its source.
	 */
	public Edge getSecondLinkingEdge(Edge edge)
	{
		return info(edge).secondLinking;
	}

	public void addSplitNode(Node node)
	{
		splitNodes.setBool(node, true);
	}

	public boolean isSplitNode(Node node)
	{
		return splitNodes.getBool(node);
	}

	/**
	 * Marks an original edge whose route changed.
	 */
	public void markChanged(Edge edge)
	{
		info(edge).changed = true;
	}

	public boolean isChanged(Edge edge)
	{
		return info(edge).changed;
	}

	/**
	 * Whether an edge that leaves the embedding may be removed from the graph: all but the edges the
	 * graph had when the context was built, which are hidden instead.
	 */
	public boolean isRemovable(Edge edge)
	{
		return !info(edge).isInput;
	}
}
