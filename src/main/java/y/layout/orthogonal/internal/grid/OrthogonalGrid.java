package y.layout.orthogonal.internal.grid;

import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;

/**
 * The grid cells of the nodes of a graph.
 */
public class OrthogonalGrid
{
	private NodeMap cells;

	/**
	 * Creates a cell, a ring of its own, for every node of the graph.
	 */
	public OrthogonalGrid(Graph graph)
	{
		cells = graph.createNodeMap();
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
			cells.set(nc.node(), new GridCell());
	}

	public GridCell getCell(Node node)
	{
		return (GridCell) cells.get(node);
	}

	/**
	 * Creates the cell of the given node as the successor of <code>prev</code>: it takes over the
	 * successor of <code>prev</code>, and the caller links it in with <code>prev.setNext</code>.
	 */
	public GridCell createCell(GridCell prev, Node node)
	{
		GridCell cell = new GridCell();
		cell.setNext(prev.getNext());
		cells.set(node, cell);
		return cell;
	}
}
