package y.layout;

import java.util.HashMap;
import java.util.Map;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.geom.YPoint;

/**
 * Hides the self-loops, runs the core layouter, then routes each self-loop orthogonally
 * around the upper right corner of its node; further loops at one node go farther out.
 */
public class SelfLoopLayouter extends AbstractLayoutStage
{
	/** distance of the first loop to its node, and between the loops of one node */
	private static final double LOOP_DISTANCE = 10;

	public SelfLoopLayouter(Layouter core)
	{
		super(core);
	}

	public boolean canLayout(LayoutGraph graph)
	{
		return canLayoutCore(graph);
	}

	public void doLayout(LayoutGraph graph)
	{
		EdgeList loops = new EdgeList();
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			if (ec.edge().isSelfLoop()) {
				loops.add(ec.edge());
				graph.hide(ec.edge());
			}
		}
		doLayoutCore(graph);
		Map count = new HashMap();
		for (EdgeCursor ec = loops.edges(); ec.ok(); ec.next()) {
			Edge e = ec.edge();
			graph.unhide(e);
			Node v = e.source();
			Integer n = (Integer) count.get(v);
			int i = n == null ? 1 : n.intValue() + 1;
			count.put(v, new Integer(i));
			double d = i * LOOP_DISTANCE;
			NodeLayout nl = graph.getLayout(v);
			double top = nl.getY() - d;
			double right = nl.getX() + nl.getWidth() + d;
			EdgeLayout el = graph.getLayout(e);
			el.clearPoints();
			el.setSourcePoint(new YPoint(0, -nl.getHeight() / 2));
			el.addPoint(graph.getCenterX(v), top);
			el.addPoint(right, top);
			el.addPoint(right, graph.getCenterY(v));
			el.setTargetPoint(new YPoint(nl.getWidth() / 2, 0));
		}
	}
}
