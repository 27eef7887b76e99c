package y.layout.tree;

import java.awt.geom.Rectangle2D;

import y.base.Edge;
import y.base.Node;
import y.geom.YPoint;

/**
 * Places the children of a node in rows of two, left and right of a bus that runs down
 * from the node; the last child ends the bus below the rows.
 */
public class LeftRightPlacer extends AbstractRotatableNodePlacer
{
	public LeftRightPlacer(Matrix matrix)
	{
		super(matrix);
	}

	/**
	 * The edge enters a left child from the east, a right child from the west and the
	 * last child from above.
	 */
	protected byte determineChildConnector(Node child)
	{
		final Edge in = child.firstInEdge();
		if (in.nextOutEdge() == null) {
			return 0;
		}
		int i = 0;
		for (Edge e = in.source().firstOutEdge(); e != in; e = e.nextOutEdge()) {
			i++;
		}
		return i % 2 == 0 ? (byte)1 : (byte)3;
	}

	protected Subtree placeSubtree(Node v, byte direction)
	{
		final Subtree root = createRootNodeShape(v);
		final Rectangle2D rootBounds = root.getRootBounds();
		final double bus = rootBounds.getCenterX();
		double top = rootBounds.getMaxY() + spacing;
		double next = top;
		int i = 0;
		for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge(), i++) {
			final boolean last = e.nextOutEdge() == null;
			final Subtree child = createSubtreeShape(e.target());
			if (last || i % 2 == 0) {
				top = next;
			}
			child.moveVertically(top - child.getMinY());
			if (last) {
				child.moveHorizontally(bus - child.getConnector().x);
			}
			else if (i % 2 == 0) {
				child.moveHorizontally(bus - spacing / 2 - child.getMaxX());
			}
			else {
				child.moveHorizontally(bus + spacing / 2 - child.getMinX());
			}
			next = Math.max(next, child.getMaxY() + spacing);
			final YPoint s = getSourcePointAbs(e);
			final YPoint t = child.getConnector();
			final YPoint[] bends;
			if (!last) {
				bends = new YPoint[]{new YPoint(s.x, t.y)};
			}
			else if (s.x != t.x) {
				bends = new YPoint[]{new YPoint(s.x, top - spacing / 2), new YPoint(t.x, top - spacing / 2)};
			}
			else {
				bends = new YPoint[0];
			}
			root.connect(e, child, bends);
		}
		return root;
	}
}
