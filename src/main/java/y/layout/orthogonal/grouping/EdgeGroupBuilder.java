package y.layout.orthogonal.grouping;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import y.algo.SpanningTrees;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.geom.YDimension;
import y.geom.YPoint;
import y.geom.YPointPath;
import y.geom.YRectangle;
import y.layout.EdgeLayout;
import y.layout.LabelLayoutKeys;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.layout.orthogonal.grouping.direction.EdgeDirections;
import y.layout.planar.SubdivisionHandler;

public class EdgeGroupBuilder {

	public static final Object DUMMY_GROUP_KEY = "y.layout.orthogonal.mixed.GroupingManager: Dummy Node Group";
	/**
	 * atleast 2 edges are to be grouped.
	 */
	protected static final int MIN_GROUP_SIZE = 2;

	/** 
	 * size for Dummy nodes
	 */
	protected static final YDimension DUMMY_SIZE = new YDimension(2, 2);

	// mapsTo EdgeGroupInfo
	private EdgeMap sourceGroups;
	private EdgeMap targetGroups;

	private EdgeList groupedEdges;
	private EdgeList createdEdges;

	private EdgeMap edgeTraces;
	private EdgeMap dummyMarks;

	private NodeMap nodeGroups;
	private boolean keepPaths = false;

	// contains <code>SubdivisionHandler</code>s
	private ArrayList subdivisionHandlers = new ArrayList();

	/**
	 * Returns the dummy Marks used by the EdgeGroups
	 * @return the dummy Marks used by the EdgeGroups
	 */
	public EdgeMap getDummyMarks() {
		return dummyMarks;
	}

	/**
	 * Returns if the paths of the edges are to be kept.
	 * @return if the paths of the edges are to be kept.
	 */
	public boolean getKeepPaths() {
		return keepPaths;
	}

	/**
	 * Sets if the paths of the edges are kept during gouping.
	 * @param keepPaths flag to indicate if the paths of the edges are kept
	 * during gouping.
	 */
	public void setKeepPaths(boolean keepPaths) {
		this.keepPaths = keepPaths;
	}

	/**
	 * A <code>SubdivisionHandler</code> must be used if the edge subdivision
	 * done by grouping is relevant for futher processing.
	 * Such handlers are notified via <code>subdivide</code>
	 * and <code>unsubdivide</code> whenever an edge is subdivided during grouping.
	 * Multiple listeners are possible.
	 * @param handler the handler to add
	 * @see SubdivisionHandler
	 */
	public void addSubdivisionHandler(SubdivisionHandler handler) {
		subdivisionHandlers.add(handler);
	}

	/**
	 * remove handler from internal list.
	 * @param handler the handler to remove
	 */
	public void removeSubdivisionHandler(SubdivisionHandler handler) {
		int index = subdivisionHandlers.indexOf(handler);
		if (index >= 0) {
			subdivisionHandlers.remove(index);
		}
	}

	/**
	 * Calls the <code>subdivide</code> methods of installed
	 * <code>SubdivisionHandler</code>s
	 * @param edge edge that get subdivided
	 * @param pieces resulting subdivion pieces
	 */
	protected void notifySubdivide(Edge edge, Edge[] pieces) {
		SubdivisionHandler sub;
		for (int i = 0; i < subdivisionHandlers.size(); ++i) {
			sub = (SubdivisionHandler) subdivisionHandlers.get(i);
			sub.subdivide(edge, pieces);
		}
	}

	/**
	 * Calls <code>unsubdivide</code> method of installed subdivision handlers.
	 * @param pieces the subdivision pieces
	 * @param merged the edge the pieces are merged into
	 */
	protected void notifyUnsubdivide(Edge[] pieces, Edge merged) {
		SubdivisionHandler sub;
		for (int i = 0; i < subdivisionHandlers.size(); ++i) {
			sub = (SubdivisionHandler) subdivisionHandlers.get(i);
			sub.unsubdivide(pieces, merged);
		}
	}

	/**
	 *	Analyzes the graph for groups of edges that share the same group
	 *	information at a node and introduces dummy nodes to represent the groups.
	 *@param  graph           the graph to operate on.
	 *@param  dummyNodes      contains a mapping from nodes to Booleans that
	 *      indicate if a node is a dummy nodes. After buildGroups this new
	 *      dummy nodes are inserted into this DataProvider.
	 *@param  sourceProvider  an edge map containing grouping information
	 *      for all source ports.
	 *@param  targetProvider  an edge map containing grouping information
	 *      for all target ports.
	 *@param  nodeLevels      NodeMap mapping to
	 *                          Integers that indicate the level of nodes.
	 *                          The dummy nodes created
	 *                          in his class are inserted into this map.
	 */
	public void buildGroups(LayoutGraph graph, NodeMap dummyNodes, DataProvider sourceProvider, DataProvider targetProvider, NodeMap nodeLevels) {

		Node[] nodes;
		Edge[] edges;

		nodeGroups = graph.createNodeMap();
		graph.addDataProvider(DUMMY_GROUP_KEY, nodeGroups);

		//copy data from source port provider to real map
		sourceGroups = graph.createEdgeMap();
		if (sourceProvider != null) {
			EdgeCursor ec = graph.edges();

			while (ec.ok()) {
				Edge edge = ec.edge();
				sourceGroups.set(edge, sourceProvider.get(edge));
				ec.next();
			}
		}

		//copy data from target port provider to real map
		targetGroups = graph.createEdgeMap();
		if (targetProvider != null) {
			EdgeCursor ec = graph.edges();

			while (ec.ok()) {
				Edge edge = ec.edge();
				targetGroups.set(edge, targetProvider.get(edge));
				ec.next();
			}
		}

		nodes = graph.getNodeArray();
		edges = graph.getEdgeArray();

		createdEdges = new EdgeList();

		HashMap edgeGroups = new HashMap(); // map that collects edges with the same EdgeGroupInfo

		// maps special edges on original edges these are used to create new edges in the graph
		EdgeMap sourceSplits = graph.createEdgeMap();
		EdgeMap targetSplits = graph.createEdgeMap();

		// marker for "artificial" edges
		dummyMarks = graph.createEdgeMap();

		edgeTraces = graph.createEdgeMap();
		EdgeCursor ec = graph.edges();
		while (ec.ok()) {
			edgeTraces.set(ec.edge(), new EdgeTrace());
			ec.next();
		}

		for (int i = 0; i < nodes.length; i++) {
			Node node = nodes[i];
			// collect Edges(s) with same EdgeGroupInfo
			EdgeCursor ec2;
			edgeGroups.clear();
			ec2 = node.edges();
			while (ec2.ok()) {
				Edge edge = ec2.edge();
				EdgeGroupInfo groupInfo;

				if (edge.source() == node)
					groupInfo = (EdgeGroupInfo) sourceGroups.get(edge);
				else
					groupInfo = (EdgeGroupInfo) targetGroups.get(edge);

				// collect edge based on group info
				NodeGroup nodeGroup;

				if (edgeGroups.containsKey(groupInfo)) {
					nodeGroup = (NodeGroup) edgeGroups.get(groupInfo);

				} else {
					nodeGroup = new NodeGroup(node, groupInfo);
					edgeGroups.put(groupInfo, nodeGroup);
				}

				if (edge.target() == node)
					nodeGroup.addSourceEdge(edge);
				else
					nodeGroup.addTargetEdge(edge);

				ec2.next();
			}

			for (Iterator itr = edgeGroups.keySet().iterator(); itr.hasNext();) {

				NodeGroup nodeGroup = (NodeGroup) edgeGroups.get(itr.next());
				EdgeGroupInfo groupInfo = nodeGroup.getGroupInfo();

				// contains common point of all edges
				YPoint commonPoint = YPoint.ORIGIN;

				// only groups with active grouping are processed
				if (groupInfo == null || !groupInfo.isGrouped()) {
					//continue with next node-group
					continue;
				}

				if (groupInfo.isVertical()) { // is it a vertical group
					// check number of grouped source edges
					if (nodeGroup.getSourceCount() > 1) {
						//create new group of edges to be connected to the dummy node
						EdgeList newGroup = new EdgeList();

						if (keepPaths) {
							//find dominating bend point from the edges,
							// they connect to the same dummy node
							commonPoint = findDominantPoint(graph, nodeGroup, newGroup, false);
							// check for existing edges between members of the group
							// and create new edges if necessary
							connectAdjacentGroups(graph, nodeGroup);
						} else {
							newGroup = nodeGroup.sourceEdges;
						}

						// create and introduce a new group, if the newGroup
						// memeber are valid
						if (newGroup.size() > 1) {
							Node dummyNode = graph.createNode();

							graph.setSize(dummyNode, DUMMY_SIZE);
							nodeLevels.setInt(dummyNode, 1);
							graph.setCenter(dummyNode, commonPoint);
							// mark dummy node as such
							dummyNodes.setBool(dummyNode, true);
							// associate with EdgeGroupInfo
							nodeGroups.set(dummyNode, nodeGroup);

							Edge newEdge = graph.createEdge(dummyNode, node);
							createdEdges.add(newEdge);
							dummyMarks.setBool(newEdge, true);
							targetGroups.set(newEdge, groupInfo);

							// connect all selcted edges to the newly created node
							for (EdgeCursor itEdge = newGroup.edges(); itEdge.ok(); itEdge.next()) {
								Edge temp = itEdge.edge();
								EdgeTrace trace = (EdgeTrace) edgeTraces.get(temp);
								targetSplits.set(temp, dummyNode);
								trace.setTargetTrace(newEdge);
							} // end of for (selected edges)

						}
					}

					// check number of grouped target edges
					if (nodeGroup.getTargetCount() > 1) {
						//create new group of edges to be connected to the dummy node
						EdgeList newGroup = new EdgeList();

						if (keepPaths) {
							//find dominating bend point from the edges, they connect to the same dummy node
							commonPoint = findDominantPoint(graph, nodeGroup, newGroup, true);
							// check for existing edges between members of the group
							// and create new edges if necessary
							connectAdjacentGroups(graph, nodeGroup);
						} else {
							newGroup = nodeGroup.targetEdges;
						}

						// create and introduce a new group, if the newGroup
						// memeber are valid
						if (newGroup.size() > 1) {
							Node dummyNode = graph.createNode();
							// mark dummy node as such
							dummyNodes.setBool(dummyNode, true);
							// associate with EdgeGroupInfo
							nodeGroups.set(dummyNode, nodeGroup);

							graph.setSize(dummyNode, DUMMY_SIZE);
							nodeLevels.setInt(dummyNode, 1);
							graph.setCenter(dummyNode, commonPoint);

							Edge newEdge = graph.createEdge(node, dummyNode);
							createdEdges.add(newEdge);
							dummyMarks.setBool(newEdge, true);
							sourceGroups.set(newEdge, groupInfo);

							// connect all target edges of the group to the newly created node
							for (EdgeCursor itEdge = newGroup.edges(); itEdge.ok(); itEdge.next()) {
								Edge temp = itEdge.edge();
								EdgeTrace trace = (EdgeTrace) edgeTraces.get(temp);
								sourceSplits.set(temp, dummyNode);
								trace.setSourceTrace(newEdge);
							} // end of for (selected edges)
						}
					}
				} else //horizontal group
					{

					if (nodeGroup.getDegree() > 1) {
						//create new group of edges to be connected to the dummy node
						EdgeList newGroup = new EdgeList();

						newGroup = nodeGroup.getAllEdges();

						// create and introduce a new group, if the newGroup
						// memeber are valid
						if (newGroup.size() > 1) {
							Node dummyNode = graph.createNode();

							graph.setSize(dummyNode, DUMMY_SIZE);
							nodeLevels.setInt(dummyNode, 1);
							graph.setCenter(dummyNode, commonPoint);
							// mark dummy node as such
							dummyNodes.setBool(dummyNode, true);
							// associate with EdgeGroupInfo
							nodeGroups.set(dummyNode, nodeGroup);

							Edge newEdge = graph.createEdge(dummyNode, node);
							createdEdges.add(newEdge);
							dummyMarks.setBool(newEdge, true);
							targetGroups.set(newEdge, groupInfo);

							// connect all selcted edges to the newly created node
							for (EdgeCursor itEdge = newGroup.edges(); itEdge.ok(); itEdge.next()) {
								Edge temp = itEdge.edge();
								EdgeTrace trace = (EdgeTrace) edgeTraces.get(temp);
								if (temp.target() == node) {
									targetSplits.set(temp, dummyNode);
									trace.setTargetTrace(newEdge);
								} else {
									sourceSplits.set(temp, dummyNode);
									trace.setSourceTrace(newEdge);
								}

							} // end of for (selected edges)

						}
					}
				}
			}

		}
		//create new corresponding edges for all split edges
		groupedEdges = new EdgeList();
		EdgeMap labelLayouts = (EdgeMap) graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY);
		for (int i = 0; i < edges.length; i++) {
			Edge origEdge = edges[i];
			EdgeGroupInfo sourceGroup = (EdgeGroupInfo) sourceGroups.get(origEdge);
			EdgeGroupInfo targetGroup = (EdgeGroupInfo) targetGroups.get(origEdge);

			Node sourceNode = (Node) sourceSplits.get(origEdge);
			Node targetNode = (Node) targetSplits.get(origEdge);

			// check if the edge is split 
			if (sourceNode == null && targetNode == null) {
				//not part of a group
			} else {

				Edge originalEdge;

				if ((sourceNode != null) && (targetNode != null)) {
					originalEdge = graph.createEdge(sourceNode, targetNode);
					sourceGroups.set(originalEdge, sourceGroup);
					targetGroups.set(originalEdge, targetGroup);
				} else {
					if (sourceNode != null) {
						originalEdge = graph.createEdge(sourceNode, origEdge.target());
						sourceGroups.set(originalEdge, sourceGroup);
						if (keepPaths) {
							EdgeLayout gel = graph.getEdgeLayout(origEdge);
							Vector pointVector = new Vector();
							YPoint oldPoint = graph.getTargetPointAbs(origEdge);
							int pc = gel.pointCount();
							for (int j = 1; j < pc; ++j) {
								YPoint curr = gel.getPoint(pc - j);
								if (!curr.equals(oldPoint)) {
									pointVector.addElement(curr);
									oldPoint = curr;
								}
							}
							graph.setTargetPointAbs(originalEdge, graph.getTargetPointAbs(origEdge));
							graph.setSourcePointRel(originalEdge, YPoint.ORIGIN);
							graph.setPoints(originalEdge, new YPointPath(pointVector).createReverse());
							LayoutTool.clipEdgeOnBB(graph, originalEdge);
						}
					} else {
						if (targetNode != null) {
							originalEdge = graph.createEdge(origEdge.source(), targetNode);
							targetGroups.set(originalEdge, targetGroup);
							if (keepPaths) {
								EdgeLayout gel = graph.getEdgeLayout(origEdge);
								Vector pointVector = new Vector();
								YPoint oldPoint = graph.getSourcePointAbs(origEdge);
								int pc = gel.pointCount();
								for (int j = 0; j < pc - 1; ++j) {
									YPoint curr = gel.getPoint(j);
									if (!curr.equals(oldPoint)) {
										pointVector.addElement(curr);
										oldPoint = curr;
									}
								}
								graph.setSourcePointAbs(originalEdge, graph.getSourcePointAbs(origEdge));
								graph.setTargetPointRel(originalEdge, YPoint.ORIGIN);
								graph.setPoints(originalEdge, new YPointPath(pointVector));
								LayoutTool.clipEdgeOnBB(graph, originalEdge);
							}
						} else {
							originalEdge = null;
						}
					}
				}

				//keep track of the new edge
				EdgeTrace trace = (EdgeTrace) edgeTraces.get(origEdge);
				trace.setOriginalTrace(originalEdge);

				if (labelLayouts != null) {
					labelLayouts.set(originalEdge, labelLayouts.get(origEdge));
				}
				dummyMarks.setBool(originalEdge, true);

				//notify Listener
				notifySubdivide(origEdge, trace.getAllEdges());

				graph.hide(origEdge);
				groupedEdges.add(origEdge);
			}
		}

		graph.disposeEdgeMap(sourceSplits);
		graph.disposeEdgeMap(targetSplits);
	}

	// connects vertices of a NodeGroup that target the same (horizontal or vertical) trajectory
	void connectAdjacentGroups(final LayoutGraph graph, NodeGroup group) {
		if (!group.getGroupInfo().isRigid())
			return; // this is not  a rigid group of nodes

		int sourceCount = group.getSourceCount();
		if (sourceCount <= 1)
			return;

		// make a sorted list of the edges
		EdgeList sources = new EdgeList(group.getSourceEdges());

		// sort sources along horizontal trajectories
		sources.sort(new Comparator() {
			public int compare(Object o1, Object o2) {
				Node n1 = ((Edge) o1).source();
				Node n2 = ((Edge) o2).source();
				return (int) (graph.getCenterX(n1) - graph.getCenterX(n2));
			}
		});

		for (EdgeCursor ec = sources.edges(); ec.ok(); ec.next()) {
			Edge e1 = ec.edge();
			YRectangle r1 = graph.getRectangle(e1.source());

			ec.next();
			if (!ec.ok()) {
				ec.prev();
				break;
			}
			Edge e2 = ec.edge();
			YRectangle r2 = graph.getRectangle(e2.source());
			if (r1.y < (r2.y + r2.height) && r2.y < (r1.y + r1.height)) {
				// adjacent vertical trajectory
				if (e1.source().getEdge(e2.source()) == null) {
					createdEdges.add(graph.createEdge(e1.source(), e2.source()));
				}
			}
			ec.prev();
		}

		// sort sources along  vertical trajectories
		sources.sort(new Comparator() {
			public int compare(Object o1, Object o2) {
				Node n1 = ((Edge) o1).source();
				Node n2 = ((Edge) o2).source();
				return (int) (graph.getCenterY(n1) - graph.getCenterY(n2));
			}
		});
		for (EdgeCursor ec = sources.edges(); ec.ok(); ec.next()) {
			Edge e1 = ec.edge();
			YRectangle r1 = graph.getRectangle(e1.source());

			ec.next();
			if (!ec.ok()) {
				ec.prev();
				break;
			}
			Edge e2 = ec.edge();
			YRectangle r2 = graph.getRectangle(e2.source());
			if (r1.x < (r2.x + r2.width) && r2.x < (r1.x + r1.width)) {
				// adjacent horizontal trajectory
				if (e1.source().getEdge(e2.source()) == null) {
					createdEdges.add(graph.createEdge(e1.source(), e2.source()));
				}
			}
			ec.prev();
		}
	}

	/**
	 *Finds the bendpoints that occur most often for a given
	 * <code>NodeGroup</code>.
	 * @param graph the graph
	 * @param nodeGroup the group to work on
	 * @param edges inserted into this list are all edges having the determined bendpoint
	 * @param isTarget flag to indicate if to determine the most common bendpoint of
	 * the target edges (the other possibility is to use the sourceedges).
	 * @return the <code>YPoint</code> that occurs in most edges
	 * or <code>YPoint.ORIGIN</code> if no point is found.
	 */
	YPoint findDominantPoint(LayoutGraph graph, NodeGroup nodeGroup, EdgeList edges, boolean isTarget) {
		YPoint rCommonPoint = YPoint.ORIGIN;
		HashMap pointMap = new HashMap();
		ArrayList pointList;

		// which egdes are involved
		EdgeCursor edgeCursor;
		if (isTarget)
			edgeCursor = nodeGroup.getTargetEdges();
		else
			edgeCursor = nodeGroup.getSourceEdges();

		for (EdgeCursor itEdge = edgeCursor; itEdge.ok(); itEdge.next()) {
			Edge tempEdge = itEdge.edge();
			EdgeLayout egl = graph.getEdgeLayout(tempEdge);
			if (egl.pointCount() > 0) {
				YPoint point;
				if (isTarget)
					point = egl.getPoint(0);
				else
					point = egl.getPoint(egl.pointCount() - 1);

				// check if there is an arraylist
				pointList = (ArrayList) pointMap.get(point);
				if (pointList == null) {
					// create new lsit
					pointList = new ArrayList();
					// add edge to it
					pointList.add(tempEdge);
					// and add new entry
					pointMap.put(point, pointList);
				} else {
					//add current edge to this one
					pointList.add(tempEdge);
				}
			}
		}

		// collect points to finde point with most edges connected to it
		int maxConnectedPoints = 0;
		for (Iterator itr = pointMap.keySet().iterator(); itr.hasNext();) {
			YPoint point = (YPoint) itr.next();
			// count edges using this point
			pointList = (ArrayList) pointMap.get(point);
			int nSize = pointList.size();

			if (nSize > maxConnectedPoints) {
				maxConnectedPoints = nSize;
				rCommonPoint = point;
				//copy edges to set
				edges.clear();
				edges.addAll(pointList);
			}
		}

		return rCommonPoint;
	}

	/**
	 *	cleanup maps created by the builder.
	 *@param  graph  The Graph the maps were created for.
	 */
	public void disposeMaps(Graph graph) {
		graph.disposeEdgeMap(edgeTraces);
		graph.disposeEdgeMap(dummyMarks);
		graph.disposeEdgeMap(sourceGroups);
		graph.disposeEdgeMap(targetGroups);
	}

	/**
	 * Removes dummy nodes and joins the edges of the groups represented by the dummy
	 * nodes again.
	 * @param  graph   the graph to work on
	 * @param  dummies a mapping from nodes to the their dummy property, dummy nodes are removed from the graph.
	 */
	public void undoGroups(LayoutGraph graph, NodeMap dummies) {
		if (groupedEdges == null) {
			return;
		}
		EdgeCursor ec;
		EdgeList origEdges = groupedEdges;
		ec = origEdges.edges();
		while (ec.ok()) {
			Edge origEdge = ec.edge();
			graph.unhide(origEdge);
			//notify listener
			notifyUnsubdivide(((EdgeTrace) edgeTraces.get(origEdge)).getAllEdges(), origEdge);
			ec.next();
		}

		// overwrite the layout of the original edges with the paths
		// of the edges originated from the split
		mergeAllTraces(graph);

		// remove the created edges that are not removed with the dummy nodes
		for (ec = createdEdges.edges(); ec.ok(); ec.next()) {
			if (ec.edge().getGraph() != null)
				graph.removeEdge(ec.edge());
		}

		Node node;
		NodeCursor nc = graph.nodes();
		while (nc.ok()) {
			node = nc.node();
			if (dummies.getBool(node)) {
				graph.removeNode(node);
			}
			nc.next();
		}
		graph.removeDataProvider(DUMMY_GROUP_KEY);
		graph.disposeNodeMap(nodeGroups);
	}

	private void mergeEdgePath(LayoutGraph graph, Edge origEdge, Edge access) {
		if (access != null) {
			YPointPath path = graph.getPoints(access);
			EdgeLayout edgeLayout = graph.getEdgeLayout(origEdge);
			if (access.source() == origEdge.source()) {
				YPoint[] points = path.toArray();
				edgeLayout.setSourcePoint(graph.getEdgeLayout(access).getSourcePoint());
				for (int i = 0; i < points.length; i++) {
					edgeLayout.addPoint(points[i].getX(), points[i].getY());
				}
				edgeLayout.addPoint(graph.getCenterX(access.target()), graph.getCenterY(access.target()));
			} else if (access.target() == origEdge.target()) {
				YPoint[] points = path.toArray();
				if (!edgeLayout.getPoint(edgeLayout.pointCount() - 1).equals(graph.getCenter(access.source())))
					edgeLayout.addPoint(graph.getCenterX(access.source()), graph.getCenterY(access.source()));
				for (int i = 0; i < points.length; i++) {
					edgeLayout.addPoint(points[i].getX(), points[i].getY());
				}
				edgeLayout.setTargetPoint(graph.getEdgeLayout(access).getTargetPoint());
			} else if (access.source() == origEdge.target()) {
				YPoint[] points = path.createReverse().toArray();
				if (!edgeLayout.getPoint(0).equals(graph.getCenter(access.target())))
					edgeLayout.addPoint(graph.getCenterX(access.target()), graph.getCenterY(access.target()));
				for (int i = 0; i < points.length; i++) {
					edgeLayout.addPoint(points[i].getX(), points[i].getY());
				}
				edgeLayout.setTargetPoint(graph.getEdgeLayout(access).getSourcePoint());
			} else if (access.target() == origEdge.source()) {
				YPoint[] points = path.createReverse().toArray();
				edgeLayout.setSourcePoint(graph.getEdgeLayout(access).getTargetPoint());
				for (int i = 0; i < points.length; i++) {
					edgeLayout.addPoint(points[i].getX(), points[i].getY());
				}
				edgeLayout.addPoint(graph.getCenterX(access.source()), graph.getCenterY(access.source()));
			} else {
				edgeLayout.addPoint(graph.getCenterX(access.source()), graph.getCenterY(access.source()));
				YPoint[] points = path.toArray();
				for (int i = 0; i < points.length; i++) {
					edgeLayout.addPoint(points[i].getX(), points[i].getY());
				}
				edgeLayout.addPoint(graph.getCenterX(access.target()), graph.getCenterY(access.target()));
			}
		}
	}

	private void mergeAllTraces(LayoutGraph graph) {
		EdgeCursor ec;
		Edge edge;
		ec = groupedEdges.edges();
		while (ec.ok()) {
			edge = ec.edge();
			graph.getEdgeLayout(edge).clearPoints();
			EdgeTrace trace = (EdgeTrace) edgeTraces.get(edge);
			// connect path for sources
			mergeEdgePath(graph, edge, trace.getSourceTrace());
			mergeEdgePath(graph, edge, trace.getOriginalTrace());
			mergeEdgePath(graph, edge, trace.getTargetTrace());
			ec.next();
		}
	}

	/**
	 *	  Decides which edges should be used during the port assignment.
	 *@param  graph      graph to operate on
	 *@param  dir        receives for each edge the value 1 if the edge has a fixed source or
	 *		target group or is kept in the spanning tree, 0 otherwise.
	 *@param  weight     receives for each edge whether its target group is rigid.
	 *@param  dummyMap   marks the dummy nodes that represent edge groups.
	 *@param  fixedEdges at the end of the method this EdgeMap contains
	 *      the edges at dummy nodes of fixed groups whose value in <code>dir</code>
	 *      was changed from 0 to 1.
	 */
	public void assignPortFlags(LayoutGraph graph, EdgeDirections dir,
			EdgeMap weight, NodeMap dummyMap, EdgeMap fixedEdges) {

		EdgeGroupInfo targetGroup;
		EdgeGroupInfo sourceGroup;

		final EdgeMap edgeWeights = graph.createEdgeMap();

		// preprocess
		EdgeCursor ec = graph.edges();
		while (ec.ok()) {
			Edge edge = ec.edge();
			edgeWeights.setDouble(edge, 5);

			sourceGroup = (EdgeGroupInfo) sourceGroups.get(edge);
			targetGroup = (EdgeGroupInfo) targetGroups.get(edge);

			boolean fixSource = (sourceGroup != null) ? sourceGroup.isFixed() : false;
			boolean fixTarget = (targetGroup != null) ? targetGroup.isFixed() : false;
			if (fixSource || fixTarget) {
				dir.setDirection(edge, 1);
				edgeWeights.setDouble(edge, 0);
			} else {
				dir.setDirection(edge, 0);
			}

			weight.setBool(edge, targetGroup != null && targetGroup.isRigid());
			ec.next();
		}

		//build a minimum cost spanning tree
		EdgeList minimumTree = SpanningTrees.minimum(graph, edgeWeights);

		graph.disposeEdgeMap(edgeWeights);

		// mark all edges that are part of the tree
		boolean[] inTree = new boolean[graph.edgeCount()];
		for (EdgeCursor treeCursor = minimumTree.edges(); treeCursor.ok(); treeCursor.next()) {
			inTree[treeCursor.edge().index()] = true;
		}

		// marks the tree edges that were already visited
		boolean[] processed = new boolean[graph.edgeCount()];

		if (minimumTree.size() > 0) {
			// visit the tree starting at edges with a non-zero value
			for (EdgeCursor treeCursor = minimumTree.edges(); treeCursor.ok(); treeCursor.next()) {
				Edge edge = treeCursor.edge();
				if (!processed[edge.index()] && dir.getDirection(edge) != 0) {
					markTreePath(edge.source(), inTree, processed, dir);
				}
			}
			// set visited edges that remain in the tree to 1
			for (EdgeCursor treeCurs = minimumTree.edges(); treeCurs.ok(); treeCurs.next()) {
				Edge edge = treeCurs.edge();
				if (processed[edge.index()] && inTree[edge.index()] && dir.getDirection(edge) == 0) {
					dir.setDirection(edge, 1);
				}
			}
		}

		// set the edges at dummy nodes of fixed groups to 1 and record them
		NodeCursor nc = graph.nodes();
		while (nc.ok()) {
			Node node = nc.node();
			// handles only dummy nodes that represent an edge group
			if (dummyMap.getBool(node)) {
				EdgeCursor ec2 = node.edges();
				Edge e = ec2.edge();

				NodeGroup nodeGroup = (NodeGroup) nodeGroups.get(node);
				if (nodeGroup.getGroupInfo().isFixed()) {
					for (; ec2.ok(); ec2.next()) {
						e = ec2.edge();
						if (dir.getDirection(e) == 0) {
							dir.setDirection(e, 1);
							fixedEdges.setBool(e, true);
						}
					}
				}
			}
			nc.next();
		}
	}

	private boolean markTreePath(Node node, boolean[] tree, boolean[] processed, EdgeDirections dir) {
		boolean rValue = false;
		EdgeCursor ec = node.edges();
		while (ec.ok()) {
			Edge e = ec.edge();
			if (tree[e.index()] && !processed[e.index()]) {
				processed[e.index()] = true;
				boolean ret = markTreePath(e.opposite(node), tree, processed, dir);
				// this edge lies in sub-tree
				rValue = rValue || ret;
				if (dir.getDirection(e) != 0) {
					rValue = true;
				}
			}
			ec.next();
		}

		if (rValue == false) {
			// remove the edges with value 0 at this node from the tree
			EdgeCursor ec2 = node.edges();
			while (ec2.ok()) {
				Edge e = ec2.edge();
				if (dir.getDirection(e) == 0) {
					tree[e.index()] = false;
				}
				ec2.next();
			}
		}
		return rValue;
	}

	/**
	 * Collects the edges at a node that share the same
	 * <code>EdgeGroupInfo</code>.
	 *@see  EdgeGroupInfo#isGrouped()
	 */
	public class NodeGroup {

		// source Edges
		EdgeList sourceEdges;
		// target Edges
		EdgeList targetEdges;

		// cotains informatin on group side
		EdgeGroupInfo groupInfo;
		Node node;

		public NodeGroup(Node node, EdgeGroupInfo info) {
			sourceEdges = new EdgeList();
			targetEdges = new EdgeList();
			groupInfo = info;
			this.node = node;
		}

		/**
		 * returns the info for the side of the Edges
		 * @return side information for the Edges and EdgeGroup
		 */
		public EdgeGroupInfo getGroupInfo() {
			return groupInfo;
		}

		/**
		 * returns a list of all Edges inside this group
		 * @return a list of all Edges inside this group
		 */
		public EdgeList getAllEdges() {
			EdgeList all = new EdgeList();
			all.addAll(getSourceEdges());
			all.addAll(getTargetEdges());
			return all;
		}

		/**
		 * returns the node associated with this EdgeGroup.
		 * @return node the group is associated with
		 */
		public Node getNode() {
			return node;
		}

		public EdgeCursor getAllEdgeCursor() {
			return getAllEdges().edges();
		}

		public EdgeCursor getSourceEdges() {
			return sourceEdges.edges();
		}

		public EdgeCursor getTargetEdges() {
			return targetEdges.edges();
		}

		public int getDegree() {
			return (getSourceCount() + getTargetCount());
		}

		public int getSourceCount() {
			return sourceEdges.size();
		}

		public int getTargetCount() {
			return targetEdges.size();
		}

		public void addSourceEdge(Edge edge) {
			sourceEdges.add(edge);
		}

		public void addTargetEdge(Edge edge) {
			targetEdges.add(edge);
		}

	}

	class EdgeTrace {

		Edge sourceTrace;
		Edge targetTrace;
		Edge originalTrace;

		public Edge[] getAllEdges() {
			EdgeList res = new EdgeList();
			if (sourceTrace != null)
				res.add(sourceTrace);
			if (originalTrace != null)
				res.add(originalTrace);
			if (targetTrace != null)
				res.add(targetTrace);

			return res.toEdgeArray();
		}

		public void setSourceTrace(Edge trace) {
			sourceTrace = trace;
		}

		public Edge getSourceTrace() {
			return sourceTrace;
		}

		public void setTargetTrace(Edge trace) {
			targetTrace = trace;
		}

		public Edge getTargetTrace() {
			return targetTrace;
		}

		public void setOriginalTrace(Edge trace) {
			originalTrace = trace;
		}

		public Edge getOriginalTrace() {
			return originalTrace;
		}

		public String toString() {

			StringBuffer buffer = new StringBuffer();
			buffer.append("\nedge contains:");
			buffer.append("\n  source trace: " + sourceTrace);
			buffer.append("\n  original trace: " + originalTrace);
			buffer.append("\n  target trace: " + targetTrace + "\n");
			return buffer.toString();
		}

	}

	// moves the target port to the side from which the last bend approaches
	private static void alignTargetPoint(LayoutGraph graph, Edge edge) {
		EdgeLayout gel = graph.getEdgeLayout(edge);
		if (gel.pointCount() > 0) {
			if (gel.getPoint(gel.pointCount() - 1).getX() < graph.getCenterX(edge.target())) {
				graph.setTargetPointRel(edge, new YPoint(-1, 0));
			} else {
				graph.setTargetPointRel(edge, new YPoint(1, 0));
			}
		}

	}
}
