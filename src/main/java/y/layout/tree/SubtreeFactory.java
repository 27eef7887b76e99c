package y.layout.tree;

import java.awt.geom.Rectangle2D;

import y.base.Edge;
import y.layout.LayoutGraph;
import y.layout.tree.AbstractRotatableNodePlacer.Matrix;

/**
 * Pieces a subtree can be put together from. Each piece is followed by a next piece
 * (or none) that moves and finishes along with it.
 */
class SubtreeFactory
{
	private SubtreeFactory()
	{
	}

	/** A piece followed by the next one. */
	private static class Piece extends Subtree
	{
		private final Subtree next;

		Piece(Matrix matrix, GenericTreeLayouter.SubtreeShape shape, Subtree next)
		{
			super(matrix, shape);
			this.next = next;
		}

		void moveHorizontally(double d)
		{
			super.moveHorizontally(d);
			if (next != null) {
				next.moveHorizontally(d);
			}
		}

		void moveVertically(double d)
		{
			super.moveVertically(d);
			if (next != null) {
				next.moveVertically(d);
			}
		}

		void finish()
		{
			super.finish();
			if (next != null) {
				next.finish();
			}
		}

		Rectangle2D getBounds()
		{
			final Rectangle2D bounds = super.getBounds();
			if (next != null) {
				bounds.add(next.getBounds());
			}
			return bounds;
		}
	}

	/** The route of an edge, followed by the subtree it leads into. */
	static class EdgeSubtree extends Piece
	{
		EdgeSubtree(Matrix matrix, LayoutGraph graph, Edge edge, Subtree next)
		{
			super(matrix, new GenericTreeLayouter.SubtreeShape(graph, edge), next);
		}
	}

	/** The shape of a root node, followed by the next piece. */
	static class NodeSubtree extends Piece
	{
		NodeSubtree(Subtree rootShape, Subtree next)
		{
			super(rootShape.getModificationMatrix(), rootShape.getShape(), next);
		}
	}
}
