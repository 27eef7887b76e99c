package y.layout.tree;

import java.util.HashMap;
import java.util.Map;

import y.base.DataProvider;
import y.base.Edge;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;

/**
 * Places the children of a node in the next layer. The nodes of all layered placers with
 * equal ids lie in shared layers, one per depth in the tree, each as high as its highest
 * node; within its layer a node is aligned by the vertical alignment. The edges run
 * straight or orthogonally over a bus in the space between two layers.
 */
public class LayeredNodePlacer extends SimpleNodePlacer
{
	private final Object id;
	private double layerSpacing = 20.0d;
	private double busAlignment = TreeLayouter.defaultBusAlignment;
	private double verticalAlignment = TreeLayouter.defaultVerticalAlignment;
	private boolean polylineLabeling;

	/** the node shapes of the layout the layers below belong to */
	private DataProvider layersOf;
	private Map depths;
	private double[] layerTops;
	private double[] layerHeights;

	/**
	 * @param id placers with equal ids share their layers
	 */
	public LayeredNodePlacer(Matrix matrix, Object id)
	{
		super(matrix, RootAlignment.CENTER_OVER_CHILDREN);
		this.id = id;
	}

	/** Sets the space between two layers. */
	public void setLayerSpacing(double layerSpacing)
	{
		this.layerSpacing = layerSpacing;
	}

	/** Sets {@link TreeLayouter#PLAIN_STYLE} or {@link TreeLayouter#ORTHOGONAL_STYLE}. */
	public void setRoutingStyle(int routingStyle)
	{
		setCreateBus(routingStyle == TreeLayouter.ORTHOGONAL_STYLE);
	}

	/** Sets where the bus lies in the space between two layers, from 0 (top) to 1 (bottom). */
	public void setBusAlignment(double busAlignment)
	{
		this.busAlignment = busAlignment;
	}

	/** Sets where a node lies in its layer, from 0 (top) to 1 (bottom). */
	public void setVerticalAlignment(double verticalAlignment)
	{
		this.verticalAlignment = verticalAlignment;
	}

	public double getVerticalAlignment()
	{
		return verticalAlignment;
	}

	/** Sets whether the space above a layer grows by the room that its nodes' shapes hold above them for labels. */
	public void setPolylineLabelingEnabled(boolean polylineLabeling)
	{
		this.polylineLabeling = polylineLabeling;
	}

	protected Subtree placeSubtree(Node v, byte direction)
	{
		if (layersOf != nodeShapeProvider) {
			layersOf = nodeShapeProvider;
			computeLayers();
		}
		// the node into its layer, then its children below it
		final Subtree own = createRootNodeShape(v);
		own.moveVertically(childOffset(null, own));
		own.finish();
		return super.placeSubtree(v, direction);
	}

	/** Returns how far the child must move down to lie in its layer. */
	double childOffset(Subtree root, Subtree child)
	{
		final Node v = child.getShape().getRoot();
		final int depth = ((Integer)depths.get(v)).intValue();
		final double y = layerTops[depth] + verticalAlignment * (layerHeights[depth] - height(v));
		return y - child.getRootBounds().getMinY();
	}

	double getBusY(Subtree root)
	{
		final int depth = ((Integer)depths.get(root.getShape().getRoot())).intValue();
		return layerTops[depth] + layerHeights[depth] + busAlignment * layerSpacing;
	}

	private double height(Node v)
	{
		return createRootNodeShape(v).getRootBounds().getHeight();
	}

	/** Finds the depth of every node and the heights and tops of the layers. */
	private void computeLayers()
	{
		depths = new HashMap();
		final NodeList order = new NodeList();
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			if (nc.node().inDegree() == 0) {
				order.add(nc.node());
				depths.put(nc.node(), new Integer(0));
			}
		}
		int layers = 0;
		for (NodeCursor nc = order.nodes(); nc.ok(); nc.next()) {
			final int depth = ((Integer)depths.get(nc.node())).intValue();
			layers = Math.max(layers, depth + 1);
			for (Edge e = nc.node().firstOutEdge(); e != null; e = e.nextOutEdge()) {
				depths.put(e.target(), new Integer(depth + 1));
				order.add(e.target());
			}
		}
		layerHeights = new double[layers];
		final double[] rooms = new double[layers];
		final DataProvider placers = graph.getDataProvider(GenericTreeLayouter.NODE_PLACER_DPKEY);
		for (NodeCursor nc = order.nodes(); nc.ok(); nc.next()) {
			final Node v = nc.node();
			final int depth = ((Integer)depths.get(v)).intValue();
			if (placers == null || sharesLayers(placers.get(v))
					|| v.inDegree() > 0 && sharesLayers(placers.get(v.firstInEdge().source()))) {
				layerHeights[depth] = Math.max(layerHeights[depth], height(v));
				if (polylineLabeling) {
					final Subtree own = createRootNodeShape(v);
					rooms[depth] = Math.max(rooms[depth], own.getRootBounds().getMinY() - own.getMinY());
				}
			}
		}
		layerTops = new double[layers];
		for (int i = 1; i < layers; i++) {
			layerTops[i] = layerTops[i - 1] + layerHeights[i - 1] + layerSpacing + rooms[i];
		}
	}

	private boolean sharesLayers(Object placer)
	{
		return placer instanceof LayeredNodePlacer && id.equals(((LayeredNodePlacer)placer).id);
	}
}
