package y.layout;

import y.geom.YPoint;

/**
 * The route of an edge: its bends in absolute coordinates, and its source and target
 * points relative to the centers of its end nodes.
 */
public interface EdgeLayout
{
	public int pointCount();

	public YPoint getPoint(int index);

	public void setPoint(int index, double x, double y);

	public void addPoint(double x, double y);

	public void clearPoints();

	public YPoint getSourcePoint();

	public void setSourcePoint(YPoint p);

	public YPoint getTargetPoint();

	public void setTargetPoint(YPoint p);
}
