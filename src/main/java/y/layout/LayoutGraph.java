package y.layout;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.YList;
import y.geom.YDimension;
import y.geom.YPoint;
import y.geom.YPointPath;
import y.geom.YRectangle;

/**
 * A graph with a layout: a box for every node and a route for every edge.
 * Its helpers read and write the layouts in absolute and relative coordinates.
 */
public abstract class LayoutGraph extends Graph implements GraphLayout
{
	public abstract NodeLayout getLayout(Node v);

	public abstract EdgeLayout getLayout(Edge e);

	public NodeLayout getNodeLayout(Object node)
	{
		return getLayout((Node) node);
	}

	public EdgeLayout getEdgeLayout(Object edge)
	{
		return getLayout((Edge) edge);
	}

	public Rectangle getBoundingBox()
	{
		Rectangle2D box = LayoutTool.getBoundingBox(this, nodes());
		for (EdgeCursor ec = edges(); ec.ok(); ec.next()) {
			EdgeLayout el = getLayout(ec.edge());
			for (int i = 0; i < el.pointCount(); i++) {
				YPoint p = el.getPoint(i);
				if (box.getWidth() < 0) {
					box.setFrame(p.x, p.y, 0, 0);
				} else {
					box.add(p.x, p.y);
				}
			}
		}
		return box.getBounds();
	}

	public double getX(Node v)
	{
		return getLayout(v).getX();
	}

	public double getY(Node v)
	{
		return getLayout(v).getY();
	}

	public double getWidth(Node v)
	{
		return getLayout(v).getWidth();
	}

	public double getHeight(Node v)
	{
		return getLayout(v).getHeight();
	}

	public double getCenterX(Node v)
	{
		NodeLayout nl = getLayout(v);
		return nl.getX() + nl.getWidth() / 2;
	}

	public double getCenterY(Node v)
	{
		NodeLayout nl = getLayout(v);
		return nl.getY() + nl.getHeight() / 2;
	}

	public YPoint getCenter(Node v)
	{
		return new YPoint(getCenterX(v), getCenterY(v));
	}

	public void setCenter(Node v, double x, double y)
	{
		NodeLayout nl = getLayout(v);
		nl.setLocation(x - nl.getWidth() / 2, y - nl.getHeight() / 2);
	}

	public void setCenter(Node v, YPoint p)
	{
		setCenter(v, p.x, p.y);
	}

	/** Moves the upper left corner of the node to the given point. */
	public void setLocation(Node v, double x, double y)
	{
		getLayout(v).setLocation(x, y);
	}

	public void setSize(Node v, double width, double height)
	{
		getLayout(v).setSize(width, height);
	}

	public void setSize(Node v, YDimension size)
	{
		setSize(v, size.width, size.height);
	}

	public YRectangle getRectangle(Node v)
	{
		NodeLayout nl = getLayout(v);
		return new YRectangle(nl.getX(), nl.getY(), nl.getWidth(), nl.getHeight());
	}

	public YPoint getSourcePointRel(Edge e)
	{
		return getLayout(e).getSourcePoint();
	}

	public YPoint getTargetPointRel(Edge e)
	{
		return getLayout(e).getTargetPoint();
	}

	public void setSourcePointRel(Edge e, YPoint p)
	{
		getLayout(e).setSourcePoint(p);
	}

	public void setTargetPointRel(Edge e, YPoint p)
	{
		getLayout(e).setTargetPoint(p);
	}

	/** Returns the source point of the edge in absolute coordinates. */
	public YPoint getSourcePointAbs(Edge e)
	{
		YPoint p = getSourcePointRel(e);
		return new YPoint(getCenterX(e.source()) + p.x, getCenterY(e.source()) + p.y);
	}

	/** Returns the target point of the edge in absolute coordinates. */
	public YPoint getTargetPointAbs(Edge e)
	{
		YPoint p = getTargetPointRel(e);
		return new YPoint(getCenterX(e.target()) + p.x, getCenterY(e.target()) + p.y);
	}

	public void setSourcePointAbs(Edge e, YPoint p)
	{
		setSourcePointRel(e, new YPoint(p.x - getCenterX(e.source()), p.y - getCenterY(e.source())));
	}

	public void setTargetPointAbs(Edge e, YPoint p)
	{
		setTargetPointRel(e, new YPoint(p.x - getCenterX(e.target()), p.y - getCenterY(e.target())));
	}

	/** Returns the boxes of the node's labels; a graph without labels has none. */
	public Rectangle2D[] getLabelBoxes(Node v)
	{
		return new Rectangle2D[0];
	}

	/** Returns the boxes of the edge's labels; a graph without labels has none. */
	public Rectangle2D[] getLabelBoxes(Edge e)
	{
		return new Rectangle2D[0];
	}

	/** Moves the edge's label with the given index so that its box's upper left corner lies at (x, y). */
	public void setLabelLocation(Edge e, int index, double x, double y)
	{
	}

	/** Returns a new list of the bends of the edge. */
	public YList getPointList(Edge e)
	{
		EdgeLayout el = getLayout(e);
		YList points = new YList();
		for (int i = 0; i < el.pointCount(); i++) {
			points.add(el.getPoint(i));
		}
		return points;
	}

	/** Returns a new list of the absolute source point, the bends and the absolute target point. */
	public YList getPathList(Edge e)
	{
		YList path = getPointList(e);
		path.addFirst(getSourcePointAbs(e));
		path.addLast(getTargetPointAbs(e));
		return path;
	}

	/** Returns the bends of the edge. */
	public YPointPath getPoints(Edge e)
	{
		return new YPointPath(new ArrayList(getPointList(e)));
	}

	/** Returns the absolute source point, the bends and the absolute target point of the edge. */
	public YPointPath getPath(Edge e)
	{
		return new YPointPath(new ArrayList(getPathList(e)));
	}

	/** Replaces the bends of the edge by the given points. */
	public void setPoints(Edge e, YList points)
	{
		setPoints(e, new YPointPath(new ArrayList(points)));
	}

	/** Replaces the bends of the edge by the points of the given path. */
	public void setPoints(Edge e, YPointPath points)
	{
		EdgeLayout el = getLayout(e);
		el.clearPoints();
		YPoint[] p = points.toArray();
		for (int i = 0; i < p.length; i++) {
			el.addPoint(p[i].x, p[i].y);
		}
	}
}
