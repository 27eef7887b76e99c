package y.layout.tree;

import java.util.Comparator;

import y.base.Edge;
import y.layout.LayoutGraph;

/**
 * The node placer {@link GenericTreeLayouter} uses for nodes that have none: the children
 * in one row below the node, the node centered over their subtrees, straight edges.
 */
public class DefaultNodePlacer extends SimpleNodePlacer
{
	public DefaultNodePlacer()
	{
		super(Matrix.DEFAULT, RootAlignment.CENTER);
	}

	/**
	 * Orders out-edges by the current x coordinate (or y, if vertical) of their targets' centers.
	 */
	public static class ChildOrder implements Comparator
	{
		private final boolean vertical;
		private int direction = 1;

		public ChildOrder(boolean vertical)
		{
			this.vertical = vertical;
		}

		/** Sets 1 for the ascending, -1 for the descending order. */
		public void setDirection(int direction)
		{
			this.direction = direction;
		}

		public int compare(Object o1, Object o2)
		{
			final Edge e1 = (Edge)o1;
			final Edge e2 = (Edge)o2;
			final LayoutGraph graph = (LayoutGraph)e1.getGraph();
			return direction * (vertical
					? Double.compare(graph.getCenterY(e1.target()), graph.getCenterY(e2.target()))
					: Double.compare(graph.getCenterX(e1.target()), graph.getCenterX(e2.target())));
		}
	}
}
