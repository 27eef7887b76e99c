package y.layout.tree;

import java.util.ArrayList;
import java.util.List;

import y.base.Edge;
import y.base.Node;
import y.geom.YPoint;

/**
 * Places the children of a node in one row below it; the node is aligned to them by a
 * {@link AbstractRotatableNodePlacer.RootAlignment}. The edges run straight, or over a
 * bus halfway between the node and the row.
 */
public class SimpleNodePlacer extends AbstractRotatableNodePlacer
{
	private RootAlignment rootAlignment;
	private boolean createBus;

	public SimpleNodePlacer(Matrix matrix, RootAlignment rootAlignment)
	{
		super(matrix);
		this.rootAlignment = rootAlignment;
	}

	/** Sets whether the edges share a bus. */
	public void setCreateBus(boolean createBus)
	{
		this.createBus = createBus;
	}

	public void setRootAlignment(RootAlignment rootAlignment)
	{
		this.rootAlignment = rootAlignment;
	}

	/** The edges enter the children from above. */
	protected byte determineChildConnector(Node child)
	{
		return 0;
	}

	protected Subtree placeSubtree(Node v, byte direction)
	{
		final Subtree root = createRootNodeShape(v);
		final List children = new ArrayList();
		double x = 0;
		for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
			final Subtree child = createSubtreeShape(e.target());
			child.moveVertically(childOffset(root, child));
			child.moveHorizontally(x - child.getMinX());
			x = child.getMaxX() + spacing;
			child.finish();
			children.add(child);
		}
		if (children.isEmpty()) {
			return root;
		}
		rootAlignment.place(root, children, spacing);
		root.finish();
		final double busY = getBusY(root);
		for (int i = 0; i < children.size(); i++) {
			final Subtree child = (Subtree)children.get(i);
			final Edge e = child.getShape().getRoot().firstInEdge();
			final YPoint s = getSourcePointAbs(e);
			final YPoint t = child.getConnector();
			root.connect(e, child, createBus && s.x != t.x
					? new YPoint[]{new YPoint(s.x, busY), new YPoint(t.x, busY)} : new YPoint[0]);
		}
		return root;
	}

	/** Returns how far the child's subtree must move down: to <code>spacing</code> below the node. */
	double childOffset(Subtree root, Subtree child)
	{
		return root.getRootBounds().getMaxY() + spacing - child.getMinY();
	}

	/** Returns the y of the bus: halfway between the node and its children. */
	double getBusY(Subtree root)
	{
		return root.getRootBounds().getMaxY() + spacing / 2;
	}
}
