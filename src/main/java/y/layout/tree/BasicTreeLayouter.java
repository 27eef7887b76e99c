package y.layout.tree;

import java.util.Comparator;

import y.algo.Trees;
import y.base.Edge;
import y.base.Node;
import y.geom.YPoint;
import y.layout.CanonicMultiStageLayouter;
import y.layout.LayoutGraph;
import y.layout.tree.AbstractRotatableNodePlacer.Matrix;
import y.util.DataProviders;

/**
 * The classic layered tree layout: the children of a node in the next layer, the node
 * centered over them, the edges straight or orthogonal over a bus. The ports lie at the
 * node centers, at the centers of the upper and lower borders, or the source ports are
 * distributed along the lower border (the port styles of {@link TreeLayouter}).
 */
public class BasicTreeLayouter extends CanonicMultiStageLayouter
{
	private Comparator comparator;
	private int layoutStyle;
	private double minimalLayerDistance;
	private double minimalNodeDistance;
	private int portStyle;

	/** Sets the order of the children (a comparator of their in-edges). */
	public void setComparator(Comparator comparator)
	{
		this.comparator = comparator;
	}

	public void setLayoutStyle(int layoutStyle)
	{
		this.layoutStyle = layoutStyle;
	}

	public void setMinimalLayerDistance(double minimalLayerDistance)
	{
		this.minimalLayerDistance = minimalLayerDistance;
	}

	public void setMinimalNodeDistance(double minimalNodeDistance)
	{
		this.minimalNodeDistance = minimalNodeDistance;
	}

	public void setPortStyle(int portStyle)
	{
		this.portStyle = portStyle;
	}

	public boolean canLayoutCore(LayoutGraph graph)
	{
		return Trees.isTree(graph);
	}

	public void doLayoutCore(LayoutGraph graph)
	{
		final LayeredNodePlacer placer = new LayeredNodePlacer(Matrix.DEFAULT, this);
		placer.setLayerSpacing(minimalLayerDistance);
		placer.setSpacing(minimalNodeDistance);
		placer.setRoutingStyle(layoutStyle);
		graph.addDataProvider(GenericTreeLayouter.NODE_PLACER_DPKEY, DataProviders.createConstantDataProvider(placer));
		graph.addDataProvider(GenericTreeLayouter.CHILD_COMPARATOR_DPKEY, DataProviders.createConstantDataProvider(comparator));
		graph.addDataProvider(GenericTreeLayouter.PORT_ASSIGNMENT_DPKEY, DataProviders.createConstantDataProvider(new Ports()));
		new GenericTreeLayouter().doLayoutCore(graph);
		graph.removeDataProvider(GenericTreeLayouter.NODE_PLACER_DPKEY);
		graph.removeDataProvider(GenericTreeLayouter.CHILD_COMPARATOR_DPKEY);
		graph.removeDataProvider(GenericTreeLayouter.PORT_ASSIGNMENT_DPKEY);
	}

	/** Sets the ports by the port style. */
	private class Ports implements PortAssignment
	{
		public void assignPorts(LayoutGraph graph, Node node)
		{
			final double h = portStyle == TreeLayouter.NODE_CENTER_PORTS ? 0 : graph.getHeight(node) / 2;
			final double space = graph.getWidth(node) / (node.outDegree() + 1);
			if (node.inDegree() > 0) {
				graph.setTargetPointRel(node.firstInEdge(), new YPoint(0, -h));
			}
			int i = 1;
			for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge(), i++) {
				final double x = portStyle == TreeLayouter.BORDER_DISTRIBUTED_PORTS ? i * space - graph.getWidth(node) / 2 : 0;
				graph.setSourcePointRel(e, new YPoint(x, h));
			}
		}
	}
}
