/*
 * Handles edges whose two ends lie in one layer. hideSameLayerEdges takes them out of the graph,
 * records them in sameLayerEdges and registers them with the ItemFactory, and restoreEdges puts
 * them back. Per layer, setupDirectConnections marks edges between adjacent nodes for direct
 * east/west connection, and assignFallbackDirections picks up or down for edges whose direction is
 * still open, using the degrees of the nodes they span. computeChannelBounds registers the edges
 * of one direction with a NewChannelRouter, and routeLayerEdges turns the tracks into bends.
 * routeEdgesBetween routes the edges between two given nodes with its own router. Gaps come from
 * each edge's EdgeLayoutDescriptor when present, else from minimumEdgeDistance.
 */
package y.layout.hierarchic.incremental;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.ListCell;
import y.base.Node;
import y.base.YList;
import y.geom.BorderLine;
import y.geom.YPoint;
import y.layout.EdgeLayout;
import y.layout.LayoutGraph;
import y.layout.NodeLayout;
import y.layout.PortConstraint;

/**
 Support class that handles edges whose source and target are located in the
 same layer, so-called "same layer edges".
 */
class SameLayerEdgeSupport
{
	/**
	 * Holds every edge passed to hideSameLayerEdge, in call order; restoreEdges removes them.
	 */
	private EdgeList sameLayerEdges;
	private LayoutDataProvider dataProvider;
	private ItemFactory itemFactory;

	/**
	 * Fallback gap between same layer edges when an edge has no EdgeLayoutDescriptor;
	 * routeEdgesBetween also pads its returned box by this amount on each side.
	 */
	private double minimumEdgeDistance = 10.0;
	/**
	 * Thickness passed to the channel router for every segment; it can be set through configure.
	 */
	private double defaultThickness = 0.0d;

	/**
	 Creates a new instance of SameLayerEdgeSupport for the specified LayoutDataProvider and ItemFactory.
	 */
	public SameLayerEdgeSupport(LayoutDataProvider dataProvider, ItemFactory itemFactory) {
		this.sameLayerEdges = new EdgeList();
		this.dataProvider = dataProvider;
		this.itemFactory = itemFactory;
	}

	/*
	 Sets the layout configuration
	 */
	void configure(Map map) {
		// A key that is missing or not a Number leaves the current value unchanged.
		final Object o = map.get("SameLayerEdgeSupport.minimumEdgeDistance");
		if (o instanceof Number) {
			setMinimumDistance(((Number)o).doubleValue());
		}

		Object obj = map.get("SameLayerEdgeSupport.defaultThickness");
		if(obj instanceof Number) {
			defaultThickness = ((Number)obj).doubleValue();
		}
	}

	/**
	 Hides all edges where source and target are located in the same layer
	 and registers them as same layer edges.
	 */
	public void hideSameLayerEdges(LayoutGraph graph) {
		EdgeCursor ec = graph.edges();
		while (ec.ok()) {
			final Edge edge = ec.edge();
			// Compares the layer numbers from NodeData; a self-loop always matches, because both
			// ends are the same node.
			if (dataProvider.getNodeData(edge.source()).getLayer() == dataProvider.getNodeData(edge.target())
					.getLayer()) {
				hideSameLayerEdge(graph, edge);
			}
			ec.next();
		}
	}

	/**
	 Hides a single edge.
	 */
	public void hideSameLayerEdge(LayoutGraph graph, Edge edge) {
		// Hides the edge only if it is still in the graph, so an already hidden edge can be
		// registered. Registration and list insertion happen in every case, so registering one
		// edge twice adds it to the list twice.
		if (graph.contains(edge)) {
			graph.hide(edge);
		}
		itemFactory.registerSameLayerEdge(edge);
		sameLayerEdges.add(edge);
	}

	/**
	 Restores single edge.
	 */
	public void restoreEdge(LayoutGraph graph, Edge edge) {
		// Unhides the edge only when it is absent from the graph, so restoring a visible edge does
		// nothing.
		if (!graph.contains(edge)) {
			graph.unhide(edge);
		}
	}

	/**
	 Restores all edges hidden by this algorithm and removes them from this list.
	 */
	public void restoreEdges(LayoutGraph graph) {
		for (ListCell lc = sameLayerEdges.firstCell(); lc != null; lc = lc.succ()) {
			sameLayerEdges.removeCell(lc);
			restoreEdge(graph, (Edge) lc.getInfo());
		}
	}

	/**
	 * Leaves the border line unchanged.
	 */
	public void applyNodeEdgeSpacing(LayoutGraph graph, LayoutDataProvider dataProvider,
			BorderLine line, Node node, NodeLayout nodeLayout, NodeData nodeData, double spacing, boolean reversed) {
		if (nodeData.sameLayerEdgeCount() > 0) {
		}
	}

	/**
	 Assigns each fallback up/down directions to all same layer edges that are ambiguity in direction.
	 */
	public void assignFallbackDirections(LayoutGraph graph, Layers layers, LayoutDataProvider dataProvider, ItemFactory itemFactory) {
		// Collects the list cells already visited in the current layer, indexed by position. An
		// edge is handled only from its right end, after the opposite node has been added.
		List previousNodes = new ArrayList(120);
		for (int i = 0; i < layers.size(); i++) {
			Layer layer = layers.getLayer(i);
			// Layers of type 1 get no fallback directions.
			if (layer.getType() == 1) {
				continue;
			}
			previousNodes.clear();

			ListCell lc = layer.getList().firstCell();
			while (lc != null) {
				Node visitNode = (Node) lc.getInfo();
				final NodeData visitND = dataProvider.getNodeData(visitNode);
				if (visitND.getType() == 0 && visitND.sameLayerEdgeCount() > 0) {
					ListCell sameLayerEdgeCell = visitND.getFirstSameLayerEdgeCell();
					while (sameLayerEdgeCell != null) {
						Edge sameLayerEdge = (Edge) sameLayerEdgeCell.getInfo();

						EdgeData sameLayerEdgeData = dataProvider.getEdgeData(sameLayerEdge);
						// Edges of type 4 are left without a fallback.
						if (sameLayerEdgeData.getType() == 4) {
							sameLayerEdgeCell = sameLayerEdgeCell.succ();
							continue;
						}

						Node oppositeNode = sameLayerEdge.opposite(visitNode);
						if (dataProvider.getNodeData(oppositeNode).getType() == 0) {
							//alle knoten ab dem der mit einer kante verbunden ist bis einen drüber
							//nach ausgangs/eingangs einschränkung durchsuchen
							int oppositePos = dataProvider.getNodeData(oppositeNode).getPosition();

							// Skips the edge when the opposite node has not been visited yet; the
							// pass reaches that edge again when it visits the other end.
							if (oppositePos >= previousNodes.size()) {
								sameLayerEdgeCell = sameLayerEdgeCell.succ();
								continue;
							}
							// An edge whose source or target constraint names a side other than
							// east or west, and is not any-side, gets no fallback.
							if (sameLayerEdgeData.getSPC() != null && !sameLayerEdgeData.getSPC().isAtAnySide() &&
									!sameLayerEdgeData.getSPC().isAtEast() && !sameLayerEdgeData.getSPC().isAtWest()) {
								sameLayerEdgeCell = sameLayerEdgeCell.succ();
								continue;
							}
							if (sameLayerEdgeData.getTPC() != null && !sameLayerEdgeData.getTPC().isAtAnySide() &&
									!sameLayerEdgeData.getTPC().isAtEast() && !sameLayerEdgeData.getTPC().isAtWest()) {
								sameLayerEdgeCell = sameLayerEdgeCell.succ();
								continue;
							}
							//ein ausweg aus der ambiguity aktiviert werden
							ListCell oppositeLC = (ListCell) previousNodes.get(oppositePos);
							ListCell startLC = oppositeLC;
							ListCell endLC = lc;

							// Scans the half-open cell range [startLC, endLC). The range starts
							// after the opposite node unless its end is constrained to west, and
							// runs past the visiting node when its end is constrained to east.
							// Example: opposite node at position 2, visiting node at 5, no
							// constraints: nodes 3 and 4 are scanned.
							if (sameLayerEdge.source() == oppositeNode) {
								if (sameLayerEdgeData.getSPC() == null || !sameLayerEdgeData.getSPC().isAtWest()) {
									startLC = oppositeLC.succ();
								}
								if (sameLayerEdgeData.getTPC() != null && sameLayerEdgeData.getTPC().isAtEast()) {
									endLC = endLC.succ();
								}
							} else {
								if (sameLayerEdgeData.getTPC() == null || !sameLayerEdgeData.getTPC().isAtWest()) {
									startLC = oppositeLC.succ();
								}
								if (sameLayerEdgeData.getSPC() != null && sameLayerEdgeData.getSPC().isAtEast()) {
									endLC = endLC.succ();
								}
							}

							//alle zwischenknoten durchsuchen und die anzahl der upward notwendigen edges ermitteln
							int upward = 0;
							int downward = 0;
							while (startLC != endLC) {
								Node node = (Node) startLC.getInfo();
								// Each in-edge of a node in between counts toward upward and each
								// out-edge toward downward; the lower total decides the direction.
								upward += node.inDegree();
								downward += node.outDegree();
								final NodeData nodeData = dataProvider.getNodeData(node);

								if (nodeData.sameLayerEdgeCount() > 0) {
									ListCell sameLayerLC = nodeData.getFirstSameLayerEdgeCell();
									while (sameLayerLC != null) {
										Edge edge = (Edge) sameLayerLC.getInfo();
										Node opposite = edge.opposite(node);

										int oppPos = dataProvider.getNodeData(opposite).getPosition();
										// Same layer edges of the in-between nodes whose far end
										// lies left of the opposite node, or beyond the visited
										// count, add to upward or downward according to their
										// current flag.
										if (oppPos < oppositePos || oppPos > previousNodes.size()) {
											if (dataProvider.getEdgeData(edge).isUpperSameLayerEdge()) {
												upward++;
											} else {
												downward++;
											}
										}

										sameLayerLC = sameLayerLC.succ();
									}
								}
								startLC = startLC.succ();
							}
							// Example: upward 1 and downward 3 set the fallback to upper (true). A
							// tie leaves the fallback unset.
							if (upward != downward) {
								sameLayerEdgeData.setFallbackUpperSameLayerEdge(upward < downward);
							}
						}
						sameLayerEdgeCell = sameLayerEdgeCell.succ();
					}
				}
				// The node is added after its edges are checked, so its own position is not yet in
				// previousNodes during the scan.
				previousNodes.add(lc);
				lc = lc.succ();
			}
		}
	}

	/**
	 Registers each upward or downward same layer edge of the given layer at the channel router
	 and computes its channel bound from the positions of the edge end points.
	 */
	public void computeChannelBounds(LayoutGraph graph, NewChannelRouter router, Layer layer,
			LayoutDataProvider dataProvider, boolean up, double offset) {
		ListCell lc = layer.getList().firstCell();
		while (lc != null) {
			Node current = (Node) lc.getInfo();
			final NodeData currentData = dataProvider.getNodeData(current);
			if (currentData.sameLayerEdgeCount() > 0) {
				ListCell sameLayerEdgeCell = currentData.getFirstSameLayerEdgeCell();
				while (sameLayerEdgeCell != null) {
					Edge currentSameLayerEdge = (Edge) sameLayerEdgeCell.getInfo();
					// Each edge is handled once, from its source node.
					if (currentSameLayerEdge.source() != current) {
						sameLayerEdgeCell = sameLayerEdgeCell.succ();
						continue;
					}
					// Keeps only edges whose upper flag equals up.
					if (up == !isUpperSameLayerEdge(graph, dataProvider, currentSameLayerEdge)) {
						sameLayerEdgeCell = sameLayerEdgeCell.succ();
						continue;
					}
					// The extreme start values mean no vertical bound when neither end is a
					// routable node or both ends are east/west constrained.
					double minYValue = Double.MAX_VALUE;
					double maxYValue = -Double.MAX_VALUE;
					final EdgeData edgeData = dataProvider.getEdgeData(currentSameLayerEdge);

					if (edgeData.getType() == 4) {
						sameLayerEdgeCell = sameLayerEdgeCell.succ();
						continue;
					}

					YPoint sourcePoint;
					PortConstraint sourcePC = edgeData.getSPC();
					// An east or west port leaves the node sideways, so the x comes from the first
					// existing bend and that end adds no vertical bound.
					if (sourcePC != null && (sourcePC.getSide() == PortConstraint.EAST || sourcePC.getSide() == PortConstraint.WEST)) {
						EdgeLayout el = graph.getEdgeLayout(currentSameLayerEdge);
						sourcePoint = el.getPoint(0);
					} else {
						sourcePoint = graph.getSourcePointAbs(currentSameLayerEdge);
						if (up) {
							if (isRoutableNode(dataProvider.getNodeData(currentSameLayerEdge.source()))) {
								// An upward edge must keep its track at least the minimum segment
								// length above the port. Example: port y 100, offset 0, length 10
								// limits the track to 90.
								minYValue = sourcePoint.y + offset - getSegmentLength(dataProvider, currentSameLayerEdge, true);
							}
						} else {
							if (isRoutableNode(dataProvider.getNodeData(currentSameLayerEdge.source()))) {
								maxYValue = sourcePoint.y + offset + getSegmentLength(dataProvider, currentSameLayerEdge, true);
							}
						}
					}
					YPoint targetPoint;
					PortConstraint targetPC = edgeData.getTPC();
					if (targetPC != null && (targetPC.getSide() == PortConstraint.EAST || targetPC.getSide() == PortConstraint.WEST)) {
						EdgeLayout el = graph.getEdgeLayout(currentSameLayerEdge);
						targetPoint = el.getPoint(el.pointCount() - 1);
					} else {
						targetPoint = graph.getTargetPointAbs(currentSameLayerEdge);
						if (up) {
							if (isRoutableNode(dataProvider.getNodeData(currentSameLayerEdge.target()))) {
								minYValue = Math.min(minYValue, targetPoint.y + offset - getSegmentLength(dataProvider, currentSameLayerEdge, false));
							}
						} else {
							if (isRoutableNode(dataProvider.getNodeData(currentSameLayerEdge.target()))) {
								// A downward edge must keep its track at least the segment length
								// below the lower of its two ports.
								maxYValue = Math.max(maxYValue, targetPoint.y + offset + getSegmentLength(dataProvider, currentSameLayerEdge, false));
							}
						}
					}
					double dist = getEdgeMinimumDistance(graph, dataProvider, currentSameLayerEdge);
					// Registers a span from the source x to the target x, using the per-edge
					// distance and defaultThickness.
					NewChannelRouter.Info info = router.addSegment(currentSameLayerEdge, defaultThickness, dist, sourcePoint.x, !up, targetPoint.x, !up);
					// Upward edges cap info.maxValue and downward edges raise info.minValue, so
					// the track stays clear of the port segments.
					if (up) {
						info.maxValue = minYValue;
					} else {
						info.minValue = maxYValue;
					}
					sameLayerEdgeCell = sameLayerEdgeCell.succ();
				}
			}
			lc = lc.succ();
		}
	}

	/**
	 * Only node types 0 and 5 limit the channel through their ports.
	 */
	private static final boolean isRoutableNode(NodeData d) {
		return d.getType() == 0 || d.getType() == 5;
	}

	/**
	 * Returns the min length the incident same layer edge should have at the source/target node.
	 */
	private final double getSegmentLength(LayoutDataProvider dataProvider, Edge edge, boolean source) {
		// when no segment length is specified return default values which depend on whether the edge is reversed
		EdgeData data = dataProvider.getEdgeData(edge);
		EdgeLayoutDescriptor d = data.getEdgeLayoutDescriptor();
		if(d != null) {
			if(source) {
				return data.isReversed() ?
						d.getMinimumLastSegmentLength() :
						d.getMinimumFirstSegmentLength();
			}
			else {
				return data.isReversed() ?
						d.getMinimumFirstSegmentLength() :
						d.getMinimumLastSegmentLength();
			}
		}
		// Without a descriptor the defaults are 10 at the source and 15 at the target, swapped for
		// reversed edges, as the descriptor values are.
		if (source) {
			return data.isReversed() ? 15 : 10;
		} else {
			return data.isReversed() ? 10 : 15;
		}
	}

	/**
	 * Returns the minimum distance between same layer edges.
	 */
	protected double getEdgeMinimumDistance(LayoutGraph graph, LayoutDataProvider delegate,
			Edge edge) {
		// when no distance between same layer edges is specified return the default distance
		EdgeLayoutDescriptor d = delegate.getEdgeData(edge).getEdgeLayoutDescriptor();
		return d != null ? d.getMinimumDistance() : minimumEdgeDistance;
	}

	/**
	 * Connects the same layer edges of the given node and the target node such that there is no intersection 
	 * between any pair of same layer edges.
	 * @return the outer bounding box of the routed edges.
	 */
	public Rectangle2D.Double routeEdgesBetween(final LayoutGraph graph,
			LayoutDataProvider dataProvider, Node nodeU, Node nodeV, List sameLayerEdges) {

		// Returns null for an empty list.
		if(sameLayerEdges.size() > 0) {

			NodeLayout lu = graph.getNodeLayout(nodeU);
			NodeLayout lv = graph.getNodeLayout(nodeV);

			NewChannelRouter cr = new NewChannelRouter();

			double additionalLength = 0.0;

			// The router gets a lower border of 0 and no upper border; its tracks are used
			// directly as x coordinates below.
			cr.setLowerBorder(0.0);
			cr.setOwnTracks(true);
			cr.setUpperBorder(Double.NaN);

			double channelTopY = Double.MAX_VALUE;
			double channelBottomY = -Double.MAX_VALUE;

			for(int j = 0; j < sameLayerEdges.size(); j++) {
				Edge sle = (Edge) sameLayerEdges.get(j);

				EdgeLayout el = graph.getEdgeLayout(sle);
				// Existing bends are discarded; each routed edge gets exactly two new bends below.
				el.clearPoints();

				double minDistance = getEdgeMinimumDistance(graph, dataProvider, sle);
				double thickness = defaultThickness;
				if(sle.source() == nodeU) {
					// Port offsets are relative to the node centre, so centre y plus offset gives
					// the absolute port height. Each segment spans from the nodeU end to the nodeV
					// end.
					double channelYStart = lu.getY() + lu.getHeight() * 0.5 + el.getSourcePoint().y;
					double channelYEnd = lv.getY() + lv.getHeight() * 0.5 + el.getTargetPoint().y;

					channelTopY = Math.min(channelTopY, Math.min(channelYStart, channelYEnd));
					channelBottomY = Math.max(channelBottomY, Math.max(channelYStart, channelYEnd));
					
					cr.addSegment(sle, thickness, minDistance, channelYStart, true, channelYEnd, false);

					EdgeLayoutDescriptor d = dataProvider.getEdgeData(sle).getEdgeLayoutDescriptor();
					if (d != null) {
						// Keeps the largest shortfall of any minimum length against the vertical
						// span; for example, a minimum length of 30 over a span of 20 gives 10.
						additionalLength = Math.max(additionalLength, d.getMinimumLength() - Math.abs(channelYStart - channelYEnd));
					}
				} else {
					// Here nodeU is the target, so the span begins at the target port and ends at
					// the source port on nodeV.
					double channelYStart = lu.getY() + lu.getHeight() * 0.5 + el.getTargetPoint().y;
					double channelYEnd = lv.getY() + lv.getHeight() * 0.5 + el.getSourcePoint().y;

					channelTopY = Math.min(channelTopY, Math.min(channelYEnd, channelYStart));
					channelBottomY = Math.max(channelBottomY, Math.max(channelYEnd, channelYStart));

					cr.addSegment(sle, thickness, minDistance, channelYStart, true, channelYEnd, false);

					EdgeLayoutDescriptor d = dataProvider.getEdgeData(sle).getEdgeLayoutDescriptor();
					if (d != null) {
						additionalLength = Math.max(additionalLength, d.getMinimumLength() - Math.abs(channelYEnd - channelYStart));
					}
				}
			}

			cr.route();

			double minX = Double.MAX_VALUE;
			double maxX = -Double.MAX_VALUE;

			for(int j = 0; j < sameLayerEdges.size(); j++) {
				Edge sle = (Edge) sameLayerEdges.get(j);
				EdgeLayout el = graph.getEdgeLayout(sle);

				double channelX = cr.getTrack(sle);
				// An edge the router gave no track (NaN) gets no bends and does not widen the box.
				if(Double.isNaN(channelX)) {
					continue;
				}
				minX = Math.min(minX, channelX);
				maxX = Math.max(maxX, channelX);

				// Half of the extra length shifts every track to the right.
				channelX += additionalLength * .5;

				if(sle.source() == nodeU) {
					el.addPoint(channelX, lu.getY() + lu.getHeight()*.5 + el.getSourcePoint().y);
					el.addPoint(channelX, lv.getY() + lv.getHeight()*.5 + el.getTargetPoint().y);
				} else {
					// For an edge leaving nodeV, the first bend lies at the nodeV source port and
					// the second at the nodeU target port.
					el.addPoint(channelX, lv.getY() + lv.getHeight()*.5 + el.getSourcePoint().y);
					el.addPoint(channelX, lu.getY() + lu.getHeight()*.5 + el.getTargetPoint().y);
				}
			}
			if (minX > maxX) { // no edge was routed
				return new Rectangle2D.Double(0.0, channelTopY, additionalLength, channelBottomY - channelTopY);
			}
			// The box starts one edge distance left of the lowest track. Its width is the track
			// span plus one distance on each side, or the extra length if that is larger. Example:
			// tracks at 0 and 20 with distance 10 give x -10 and width 40.
			return new Rectangle2D.Double(minX - minimumEdgeDistance,
					channelTopY, Math.max(additionalLength, minimumEdgeDistance + minimumEdgeDistance + maxX
							- minX), channelBottomY - channelTopY);
		}
		return null;
	}

	/**
	 * Sets up all same layer edges that can be and are configured to be directly connected with the source/target node.
	 */
	public void setupDirectConnections(LayoutGraph graph, Layers layers, LayoutDataProvider dataProvider, ItemFactory itemFactory) {
		for (int i = 0; i < layers.size(); i++) {
			Layer l = layers.getLayer(i);
			if (l.getType() == 1) {
				continue;
			}
			YList list = l.getList();
			// Holds the nearest earlier type-0 node; type-1 nodes in between keep it, and any
			// other type clears it.
			Node lastNode = null;
			ListCell lc = list.firstCell();
			while (lc != null) {
				Node visitNode = (Node) lc.getInfo();
				final NodeData visitND = dataProvider.getNodeData(visitNode);
				byte type = visitND.getType();
				if(type == 0) {
					ListCell sameLayerEdgeCell = visitND.getFirstSameLayerEdgeCell();
					while (sameLayerEdgeCell != null) {
						Edge sameLayerEdge = (Edge) sameLayerEdgeCell.getInfo();
						// Only edges to that preceding node qualify.
						if (sameLayerEdge.opposite(visitNode) == lastNode) {
							EdgeData sameLayerEdgeData = dataProvider.getEdgeData(sameLayerEdge);

							boolean localSource = sameLayerEdge.source() == visitNode;
							PortConstraint otherSPC;
							PortConstraint otherTPC;
							// otherSPC ends up as the constraint at visitNode's end and otherTPC
							// as the one at the left neighbour's end, whichever of them is the
							// source.
							if (localSource) {
								otherSPC = sameLayerEdgeData.getSPC();
								otherTPC = sameLayerEdgeData.getTPC();
							} else {
								otherSPC = sameLayerEdgeData.getTPC();
								otherTPC = sameLayerEdgeData.getSPC();
							}
							// A direct link needs visitNode's end to allow the west side and the
							// left neighbour's end to allow the east side.
							if ((otherSPC == null || otherSPC.isAtAnySide() || otherSPC.isAtWest())
									&& (otherTPC == null || otherTPC.isAtAnySide() || otherTPC.isAtEast())) {

								itemFactory.setDirectlyConnectSameLayerEdge(sameLayerEdge);

								// The temporary constraints pin those sides and stay strong only
								// where the original constraint was strong; the source/target
								// flags swap when visitNode is the target.
								if (localSource) {
									itemFactory.setTemporaryPortConstraint(sameLayerEdge, true, PortConstraint
											.create(PortConstraint.WEST, otherSPC != null && otherSPC.isStrong()));
									itemFactory.setTemporaryPortConstraint(sameLayerEdge, false, PortConstraint
											.create(PortConstraint.EAST, otherTPC != null && otherTPC.isStrong()));
								} else {
									itemFactory.setTemporaryPortConstraint(sameLayerEdge, false, PortConstraint
											.create(PortConstraint.WEST, otherSPC != null && otherSPC.isStrong()));
									itemFactory
											.setTemporaryPortConstraint(sameLayerEdge, true, PortConstraint.create(
													PortConstraint.EAST, otherTPC != null && otherTPC.isStrong()));
								}
							}
						}
						sameLayerEdgeCell = sameLayerEdgeCell.succ();
					}
					lastNode = visitNode;
				} else if(type != 1) {
					lastNode = null;
				}
				lc = lc.succ();
			}
		}
	}

	/**
	 Routes all edges of the given layer.
	 */
	public void routeLayerEdges(LayoutGraph graph, NewChannelRouter cr, Layer layer, LayoutDataProvider dataProvider,
			boolean up, double offset) {
		ListCell lc = layer.getList().firstCell();
		while (lc != null) {
			Node current = (Node) lc.getInfo();
			final NodeData currentND = dataProvider.getNodeData(current);
			if (currentND.sameLayerEdgeCount() > 0) {
				ListCell sameLayerEdgeCell = currentND.getFirstSameLayerEdgeCell();
				while (sameLayerEdgeCell != null) {
					Edge currentSameLayerEdge = (Edge) sameLayerEdgeCell.getInfo();
					if (currentSameLayerEdge.source() != current) {
						sameLayerEdgeCell = sameLayerEdgeCell.succ();
						continue;
					}
					if (up != isUpperSameLayerEdge(graph, dataProvider, currentSameLayerEdge)) {
						sameLayerEdgeCell = sameLayerEdgeCell.succ();
						continue;
					}
					// The edge is unhidden only while its layout is edited and is hidden again
					// before moving on, including on the type-4 skip.
					graph.unhide(currentSameLayerEdge);
					EdgeLayout currentEL = graph.getEdgeLayout(currentSameLayerEdge);
					final EdgeData currentSED = dataProvider.getEdgeData(currentSameLayerEdge);
					if (currentSED.getType() == 4) {
						graph.hide(currentSameLayerEdge);
						sameLayerEdgeCell = sameLayerEdgeCell.succ();
						continue;
					}

					// Fix start point if the source port is constrained to the east or west side
					YPoint sourcePoint, targetPoint;
					PortConstraint sourcePC = currentSED.getSPC();
					// For an east or west source, the first existing bend keeps its x but moves to
					// the port height plus offset.
					if (sourcePC != null && (sourcePC.getSide() == PortConstraint.EAST || sourcePC.getSide() == PortConstraint.WEST)) {
						sourcePoint = currentEL.getPoint(0);
						currentEL.setPoint(0, sourcePoint.x, graph.getSourcePointAbs(currentSameLayerEdge).y + offset);
					} else {
						sourcePoint = graph.getSourcePointAbs(currentSameLayerEdge);
					}
					PortConstraint targetPC = currentSED.getTPC();
					if (targetPC != null && (targetPC.getSide() == PortConstraint.EAST || targetPC.getSide() == PortConstraint.WEST)) {
						targetPoint = currentEL.getPoint(currentEL.pointCount() - 1);
						// For an east or west target, the last bend moves onto the track at the
						// source x. The path then runs along the track to the old target x and
						// drops to the port height plus offset.
						currentEL.setPoint(currentEL.pointCount() - 1, sourcePoint.x, cr.getTrack(currentSameLayerEdge));
						currentEL.addPoint(targetPoint.x, cr.getTrack(currentSameLayerEdge));
						currentEL.addPoint(targetPoint.x, graph.getTargetPointAbs(currentSameLayerEdge).y + offset);
					} else {
						targetPoint = graph.getTargetPointAbs(currentSameLayerEdge);
						// Otherwise two bends at track height above or below the source and target
						// x give a U-shaped route; here the track value is a y coordinate.
						currentEL.addPoint(sourcePoint.x, cr.getTrack(currentSameLayerEdge));
						currentEL.addPoint(targetPoint.x, cr.getTrack(currentSameLayerEdge));
					}

					graph.hide(currentSameLayerEdge);
					sameLayerEdgeCell = sameLayerEdgeCell.succ();
				}
			}
			lc = lc.succ();
		}
	}

	public boolean isUpperSameLayerEdge(LayoutGraph graph, LayoutDataProvider dataProvider, Edge currentSameLayerEdge) {
		return dataProvider.getEdgeData(currentSameLayerEdge).isUpperSameLayerEdge();
	}

	/**
	 * Returns the internal list itself, so changes made through it affect restoreEdges.
	 */
	public EdgeList getSameLayerEdges() {
		return this.sameLayerEdges;
	}

	public double getMinimumDistance() {
		return minimumEdgeDistance;
	}

	public void setMinimumDistance(double minimumEdgeDistance) {
		this.minimumEdgeDistance = minimumEdgeDistance;
	}
}
