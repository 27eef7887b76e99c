package y.layout.tree;

import java.awt.geom.Rectangle2D;

import y.geom.YPoint;
import y.layout.NodeLayout;
import y.layout.tree.AbstractRotatableNodePlacer.Matrix;
import y.layout.tree.AbstractRotatableNodePlacer.Vector;

/**
 * The box of a node seen through a matrix: with the inverse of a placer's modification
 * matrix it is the box in the placer's frame.
 */
class PortContext
{
	private final Matrix matrix;
	private final Rectangle2D box;

	PortContext(Matrix matrix, NodeLayout nl)
	{
		this.matrix = matrix;
		box = transform(matrix, new Rectangle2D.Double(nl.getX(), nl.getY(), nl.getWidth(), nl.getHeight()));
	}

	double getX()
	{
		return box.getX();
	}

	double getWidth()
	{
		return box.getWidth();
	}

	double getHeight()
	{
		return box.getHeight();
	}

	double getCenterX()
	{
		return box.getCenterX();
	}

	/** Returns a point given in the frame of the box (relative to its center) in real coordinates. */
	YPoint toReal(double x, double y)
	{
		return AbstractRotatableNodePlacer.translatePoint(matrix, new YPoint(x, y));
	}

	/** Returns the box of the rectangle's corners mapped by the matrix. */
	static Rectangle2D transform(Matrix matrix, Rectangle2D r)
	{
		final Vector a = Vector.of(r.getMinX(), r.getMinY()).transform(matrix);
		final Vector b = Vector.of(r.getMaxX(), r.getMaxY()).transform(matrix);
		final Rectangle2D box = new Rectangle2D.Double(a.get(0), a.get(1), 0, 0);
		box.add(b.get(0), b.get(1));
		return box;
	}
}
