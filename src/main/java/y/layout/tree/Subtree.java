package y.layout.tree;

import java.awt.geom.Rectangle2D;

import y.base.Edge;
import y.geom.YPoint;
import y.layout.EdgeLayout;
import y.layout.tree.AbstractRotatableNodePlacer.Matrix;
import y.layout.tree.AbstractRotatableNodePlacer.Vector;

/**
 * A subtree shape seen in the frame of a rotatable placer: x runs along the children,
 * y from the parent down to them, and the modification matrix maps this frame onto the
 * real one. Moves are collected and handed to the shape by {@link #finish()}.
 */
class Subtree
{
	private final Matrix matrix;
	private final GenericTreeLayouter.SubtreeShape shape;
	private double dx;
	private double dy;

	Subtree(Matrix matrix, GenericTreeLayouter.SubtreeShape shape)
	{
		this.matrix = matrix;
		this.shape = shape;
	}

	GenericTreeLayouter.SubtreeShape getShape()
	{
		return shape;
	}

	Matrix getModificationMatrix()
	{
		return matrix;
	}

	void moveHorizontally(double d)
	{
		dx += d;
	}

	void moveVertically(double d)
	{
		dy += d;
	}

	/** Moves the shape by the moves collected so far. */
	void finish()
	{
		if (dx != 0 || dy != 0) {
			final Vector real = Vector.of(dx, dy).transform(matrix);
			shape.move(real.get(0), real.get(1));
			dx = 0;
			dy = 0;
		}
	}

	/** Returns a point of this frame in real coordinates. */
	YPoint toReal(double x, double y)
	{
		return AbstractRotatableNodePlacer.translatePoint(matrix.inverse(), new YPoint(x, y));
	}

	Rectangle2D getBounds()
	{
		return moved(shape.getBounds());
	}

	/** Returns the bounds of the root node, with its labels if they count as part of it. */
	Rectangle2D getRootBounds()
	{
		return moved(shape.getRootBounds());
	}

	private Rectangle2D moved(Rectangle2D real)
	{
		final Rectangle2D r = PortContext.transform(matrix.inverse(), real);
		r.setRect(r.getX() + dx, r.getY() + dy, r.getWidth(), r.getHeight());
		return r;
	}

	/** Returns the connector in this frame. */
	YPoint getConnector()
	{
		final YPoint c = AbstractRotatableNodePlacer.translatePoint(matrix,
				new YPoint(shape.getConnectorX(), shape.getConnectorY()));
		return new YPoint(c.x + dx, c.y + dy);
	}

	double getMinX()
	{
		return getBounds().getMinX();
	}

	double getMinY()
	{
		return getBounds().getMinY();
	}

	double getMaxX()
	{
		return getBounds().getMaxX();
	}

	double getMaxY()
	{
		return getBounds().getMaxY();
	}

	double getWidth()
	{
		return getBounds().getWidth();
	}

	double getRootCenterX()
	{
		return getRootBounds().getCenterX();
	}

	/**
	 * Finishes both subtrees, routes the edge from this subtree's root through the given
	 * bends (in this frame) to the child's connector and merges the child into this subtree.
	 */
	void connect(Edge edge, Subtree child, YPoint[] bends)
	{
		finish();
		child.finish();
		final EdgeLayout el = shape.graph.getLayout(edge);
		el.clearPoints();
		for (int i = 0; i < bends.length; i++) {
			final YPoint p = toReal(bends[i].x, bends[i].y);
			el.addPoint(p.x, p.y);
		}
		child.shape.appendTargetPoints(el);
		child.shape.addEdgeSegments(shape.graph, edge);
		shape.mergeWith(child.shape);
	}
}
