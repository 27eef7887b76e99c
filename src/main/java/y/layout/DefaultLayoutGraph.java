/*
 * Keeps the node and edge layouts of a layout graph in maps of its own, creating a default layout
 * the first time a node or edge is asked for. Later calls return that same object, so changes made
 * through it persist. Node layouts hold a location and size; edge layouts hold a list of points
 * and separate source and target points.
 */
package y.layout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import y.base.Edge;
import y.base.Node;
import y.geom.YPoint;

/**
 * A layout graph that keeps its layouts itself. A new node is a 30 by 30 box at the origin,
 * a new edge runs straight from center to center.
 */
public class DefaultLayoutGraph extends LayoutGraph
{
	/**
	 * Weak keys: an entry does not keep its node or edge alive. Once nothing else holds the key,
	 * the entry can be dropped, and a later getLayout returns a fresh default.
	 */
	private final Map nodeLayouts = new WeakHashMap();
	private final Map edgeLayouts = new WeakHashMap();

	public NodeLayout getLayout(Node v)
	{
		NodeLayout nl = (NodeLayout) nodeLayouts.get(v);
		if (nl == null) {
			nl = new DefaultNodeLayout();
			nodeLayouts.put(v, nl);
		}
		return nl;
	}

	public EdgeLayout getLayout(Edge e)
	{
		EdgeLayout el = (EdgeLayout) edgeLayouts.get(e);
		if (el == null) {
			el = new DefaultEdgeLayout();
			edgeLayouts.put(e, el);
		}
		return el;
	}

	/** The box of a node. */
	static class DefaultNodeLayout implements NodeLayout
	{
		/**
		 * The location starts at 0, 0.
		 */
		private double x, y, width = 30, height = 30;

		public double getX()
		{
			return x;
		}

		public double getY()
		{
			return y;
		}

		public double getWidth()
		{
			return width;
		}

		public double getHeight()
		{
			return height;
		}

		public void setSize(double width, double height)
		{
			this.width = width;
			this.height = height;
		}

		public void setLocation(double x, double y)
		{
			this.x = x;
			this.y = y;
		}
	}

	/** The bends and end points of an edge. */
	static class DefaultEdgeLayout implements EdgeLayout
	{
		private final List points = new ArrayList();
		private YPoint source = YPoint.ORIGIN;
		private YPoint target = YPoint.ORIGIN;

		public int pointCount()
		{
			return points.size();
		}

		public YPoint getPoint(int index)
		{
			return (YPoint) points.get(index);
		}

		public void setPoint(int index, double x, double y)
		{
			// The index must be below pointCount, or List.set throws IndexOutOfBoundsException;
			// new points come only from addPoint.
			points.set(index, new YPoint(x, y));
		}

		public void addPoint(double x, double y)
		{
			points.add(new YPoint(x, y));
		}

		public void clearPoints()
		{
			points.clear();
		}

		public YPoint getSourcePoint()
		{
			return source;
		}

		public void setSourcePoint(YPoint p)
		{
			source = p;
		}

		public YPoint getTargetPoint()
		{
			return target;
		}

		public void setTargetPoint(YPoint p)
		{
			target = p;
		}
	}
}
