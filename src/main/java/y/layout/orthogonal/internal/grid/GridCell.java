package y.layout.orthogonal.internal.grid;

/**
 * A cell of an {@link OrthogonalGrid}. Cells are linked into rings through their
 * successor: a node's cell starts as a ring of its own, and each cell made for a split node
 * joins the ring of the cell it is created after.
 */
public class GridCell
{
	private GridCell next;

	GridCell()
	{
		next = this;
	}

	public GridCell getNext()
	{
		return next;
	}

	public void setNext(GridCell next)
	{
		this.next = next;
	}
}
