package y.layout.tree;

import java.util.Comparator;

import y.algo.Trees;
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
		// the port assigners of TreeLayouter's port styles; none leaves the ports at the centers
		final PortAssignment ports = portStyle == TreeLayouter.BORDER_CENTER_PORTS ? new TreeLayouter.CenteredPortAssigner()
				: portStyle == TreeLayouter.BORDER_DISTRIBUTED_PORTS ? (PortAssignment)new TreeLayouter.DistributedPortAssigner() : null;
		graph.addDataProvider(GenericTreeLayouter.PORT_ASSIGNMENT_DPKEY, DataProviders.createConstantDataProvider(ports));
		new GenericTreeLayouter().doLayoutCore(graph);
		graph.removeDataProvider(GenericTreeLayouter.NODE_PLACER_DPKEY);
		graph.removeDataProvider(GenericTreeLayouter.CHILD_COMPARATOR_DPKEY);
		graph.removeDataProvider(GenericTreeLayouter.PORT_ASSIGNMENT_DPKEY);
	}
}
