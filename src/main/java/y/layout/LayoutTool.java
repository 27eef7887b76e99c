package y.layout;

import java.awt.geom.Rectangle2D;

import y.base.Edge;
import y.base.NodeCursor;
import y.base.YCursor;
import y.base.YList;
import y.geom.YPoint;

/**
 * Geometry helpers on layout graphs.
 */
public class LayoutTool
{
	private LayoutTool()
	{
	}

	/**
	 * Returns a new rectangle holding the boxes of the given nodes;
	 * its width and height are negative if there are none.
	 */
	public static Rectangle2D getBoundingBox(LayoutGraph graph, NodeCursor nc)
	{
		Rectangle2D box = new Rectangle2D.Double(0, 0, -1, -1);
		for (; nc.ok(); nc.next()) {
			NodeLayout nl = graph.getLayout(nc.node());
			Rectangle2D r = new Rectangle2D.Double(nl.getX(), nl.getY(), nl.getWidth(), nl.getHeight());
			if (box.getWidth() < 0) {
				box.setRect(r);
			} else {
				box.add(r);
			}
		}
		return box;
	}

	/**
	 * Returns whether a segment of the edge's path touches the rectangle.
	 */
	public static boolean pathIntersectsRect(LayoutGraph graph, Edge e, Rectangle2D rect)
	{
		YCursor c = graph.getPathList(e).cursor();
		YPoint p = (YPoint) c.current();
		for (c.next(); c.ok(); c.next()) {
			YPoint q = (YPoint) c.current();
			if (rect.intersectsLine(p.x, p.y, q.x, q.y)) {
				return true;
			}
			p = q;
		}
		return false;
	}

	/**
	 * Moves the end points of the edge onto the borders of its node boxes, where the
	 * first and the last segment of its path leave them.
	 */
	public static void clipEdgeOnBB(LayoutGraph graph, Edge e)
	{
		YList path = graph.getPathList(e);
		YPoint s = (YPoint) path.first();
		YPoint t = (YPoint) path.last();
		YPoint afterS = (YPoint) path.firstCell().succ().getInfo();
		YPoint beforeT = (YPoint) path.lastCell().pred().getInfo();
		graph.setSourcePointAbs(e, clip(graph.getLayout(e.source()), s, afterS));
		graph.setTargetPointAbs(e, clip(graph.getLayout(e.target()), t, beforeT));
	}

	/** Returns where the segment from <code>in</code> to <code>out</code> leaves the box. */
	private static YPoint clip(NodeLayout box, YPoint in, YPoint out)
	{
		double x1 = box.getX(), y1 = box.getY();
		double x2 = x1 + box.getWidth(), y2 = y1 + box.getHeight();
		if (!inside(in, x1, y1, x2, y2) || inside(out, x1, y1, x2, y2)) {
			return in;
		}
		double dx = out.x - in.x, dy = out.y - in.y;
		double t = 1;
		if (dx > 0) {
			t = Math.min(t, (x2 - in.x) / dx);
		} else if (dx < 0) {
			t = Math.min(t, (x1 - in.x) / dx);
		}
		if (dy > 0) {
			t = Math.min(t, (y2 - in.y) / dy);
		} else if (dy < 0) {
			t = Math.min(t, (y1 - in.y) / dy);
		}
		return new YPoint(in.x + t * dx, in.y + t * dy);
	}

	private static boolean inside(YPoint p, double x1, double y1, double x2, double y2)
	{
		return p.x >= x1 && p.x <= x2 && p.y >= y1 && p.y <= y2;
	}

	/**
	 * Places the rectangles, in their order, in rows whose overall box comes nearest to the
	 * aspect ratio (width / height) given. Each rectangle's location is written in place,
	 * the overall box into <code>finalRect</code>. The fill style says what a row does with
	 * the space left at its end: 1 leaves it at the right, 2 at the left, 3 stretches the
	 * rectangles to use it, 4 centers the row.
	 */
	public static void arrangeRectangleRows(Rectangle2D[] rects, Rectangle2D finalRect, double ratio, byte fillStyle)
	{
		// try each width that the first row could take, keep the one nearest the ratio
		double best = Double.MAX_VALUE;
		double bestWidth = 0;
		double rowWidth = 0;
		for (int i = 0; i < rects.length; i++) {
			rowWidth += rects[i].getWidth();
			double[] size = arrange(rects, rowWidth, fillStyle, false);
			double score = Math.abs(Math.log(size[0] / Math.max(size[1], 1e-9) / ratio));
			if (score < best) {
				best = score;
				bestWidth = rowWidth;
			}
		}
		double[] size = arrange(rects, bestWidth, fillStyle, true);
		finalRect.setFrame(0, 0, size[0], size[1]);
	}

	/**
	 * Breaks the rectangles into rows no wider than <code>maxWidth</code> (or one rectangle)
	 * and returns the width and height of the result; places them if <code>place</code> is set.
	 */
	private static double[] arrange(Rectangle2D[] rects, double maxWidth, byte fillStyle, boolean place)
	{
		double width = 0;
		double height = 0;
		for (int start = 0; start < rects.length;) {
			int end = start;
			double rowWidth = 0;
			double rowHeight = 0;
			while (end < rects.length && (end == start || rowWidth + rects[end].getWidth() <= maxWidth)) {
				rowWidth += rects[end].getWidth();
				rowHeight = Math.max(rowHeight, rects[end].getHeight());
				end++;
			}
			if (place) {
				double rest = Math.max(0, maxWidth - rowWidth);
				double x = fillStyle == 2 ? rest : fillStyle == 4 ? rest / 2 : 0;
				double stretch = fillStyle == 3 ? rest / (end - start) : 0;
				for (int i = start; i < end; i++) {
					Rectangle2D r = rects[i];
					r.setRect(x, height, r.getWidth() + stretch, r.getHeight());
					x += r.getWidth();
				}
			}
			width = Math.max(width, rowWidth);
			height += rowHeight;
			start = end;
		}
		return new double[]{width, height};
	}
}
