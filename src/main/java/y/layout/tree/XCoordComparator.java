package y.layout.tree;

/**
 * Orders out-edges by the current x coordinate of their targets' centers.
 */
class XCoordComparator extends DefaultNodePlacer.ChildOrder
{
	XCoordComparator()
	{
		super(false);
	}
}
