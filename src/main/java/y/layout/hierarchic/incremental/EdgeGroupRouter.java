/*
 * Replaces edges that share a source or target group with spine structures for layering, and later
 * turns those structures back into edge paths. createEdgeGroups walks each pair of neighbouring
 * layers. It inserts a layer of group nodes for grouped edges leaving a layer toward higher
 * indices, and another for grouped edges entering the next layer. It links each original edge to
 * its group node through dummy and connector edges, then hides the originals. After layout,
 * routeEdgeGroups unhides each original edge, copies the points of its dummy chain onto it and
 * removes the group nodes. dispose must come last because it discards the maps that routing reads.
 */
package y.layout.hierarchic.incremental;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeMap;
import y.base.ListCell;
import y.base.Node;
import y.base.YList;
import y.geom.YPoint;
import y.layout.EdgeLayout;
import y.layout.LabelLayoutData;
import y.layout.LabelLayoutKeys;
import y.layout.LayoutGraph;
import y.util.WrappedObjectDataProvider;

/**
 * Creates the edge groups and removes the edges. Routes the edges back.
 */
class EdgeGroupRouter {
  /**
   * Groups of the source-side spine layers, in creation order. Together with downwardGroups, this
   * list drives both routing passes and the removal of group nodes.
   */
  private YList upwardGroups;
  private YList downwardGroups;

  /**
   * Exists only when the graph supplies edge label data. It maps dummy and connector edges to the
   * labels they should carry during layout.
   */
  private EdgeMap labelEdgeMap;
  private DataProvider edgeGroupData;
  /**
   * Installed under the edge label key until dispose unwraps it. Here it is read to get the labels
   * of the original edges.
   */
  private WrappedObjectDataProvider wrappedLabels;
  /**
   * Maps each group node to its group, one map per spine side. The routing walks use these maps to
   * decide whether a node continues a chain.
   */
  private Map upNodeGroups;
  private Map downNodeGroups;

  /**
   * Create the edge groups and removes the edges.
   */
  public void createEdgeGroups(LayoutGraph graph, Layers layers, LayoutDataProvider layoutDataProvider, ItemFactory itemFactory) {
    //this edgemap is necessary to deal with the multi label features.
    if (graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY) != null) {
      labelEdgeMap = graph.createEdgeMap();
      wrappedLabels = new WrappedObjectDataProvider(labelEdgeMap, graph, LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY);
    }
    upNodeGroups = new HashMap();
    downNodeGroups = new HashMap();
    // Hiding is deferred to the end, because the loops below iterate the in- and out-edges of
    // layer nodes.
    List edgesToHide = new ArrayList(255);
    // An edge with both a source and a target group is met in both phases; this set lets it be
    // hidden once.
    Set directEdges = new HashSet();

    upwardGroups = new YList();
    downwardGroups = new YList();
    // Maps a group object to its newest source-side group that still has pending edges. Later
    // layers extend that spine, and the target side finds the source node through it.
    Map upGroups = new HashMap();
    Map downGroups = new HashMap();
    // Reused by both phases: the map gives lookup by group object, and the list keeps first-seen
    // order.
    Map localUpGroups = new HashMap();
    List localUpGroupsList = new ArrayList(255);

    List edgeGroupLabels1 = new ArrayList();
    List edgeGroupLabels2 = new ArrayList();
    List edgeGroupLabels3 = new ArrayList();

    //go through all (real) layers
    for (int i = 0; i < layers.size() - 1; i++) {
      Layer layer = layers.getLayer(i);
      Layer nextLayer = layers.getLayer(i + 1);

      //spinal edge groups
      {
        //compute all local up edge groups for this layer
        localUpGroups.clear();
        localUpGroupsList.clear();
        for (ListCell curr = layer.getList().firstCell(); curr != null; curr = curr.succ()) {
          for (Edge edge = ((Node) curr.getInfo()).firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
            // Only edges whose target lies in a higher layer and which carry a source group are
            // grouped; all others stay untouched.
            if (layoutDataProvider.getNodeData(edge.target()).getLayer() <= layer.getIndex()) {
              //edge goes here, down or direct. do nothing
            } else {
              //edge goes up. add it to the edge groups
              Object edgeSource = layoutDataProvider.getEdgeData(edge).getSourceGroup();
              if (edgeSource != null) {
                EdgeGroup edgeGroup = (EdgeGroup) localUpGroups.get(edgeSource);
                if (edgeGroup == null) {
                  edgeGroup = new EdgeGroup(edgeSource);
                  localUpGroups.put(edgeSource, edgeGroup);
                  localUpGroupsList.add(edgeGroup);
                }
                edgeGroup.edges.add(edge);
              }
            }
          }
        }

        if (localUpGroups.size() > 0) {
          //we have edge groups for this layer, go and create new spine
          //edge group spine layer
          i++;
          Layer newLayer = layers.insert((byte) 2, i);

          //create all group nodes
          for (int j = localUpGroupsList.size() - 1; j >= 0; j--) {
            EdgeGroup edgeGroup = (EdgeGroup) localUpGroupsList.get(j);
            upwardGroups.add(edgeGroup);

            //create group node
            Node groupNode = itemFactory.createEdgeGroupNode(newLayer, edgeGroup.group);
            edgeGroup.groupNode = groupNode;
            upNodeGroups.put(groupNode, edgeGroup);

            //link with the group node before (=below) if it exists
            EdgeGroup downGroup = (EdgeGroup) upGroups.get(edgeGroup.group);
            if (downGroup != null) {
              //inherit the first pending edge of the group below, if any
              Edge inheritEdge = downGroup.pendingEdges.isEmpty() ? null : (Edge) downGroup.pendingEdges.iterator().next();
              Edge connectorEdge = itemFactory.createGroupNodeConnectorEdge(downGroup.groupNode, groupNode, inheritEdge);

              edgeGroup.downConnector = connectorEdge;
              downGroup.upConnector = connectorEdge;
              edgeGroup.upGroup = downGroup;
              downGroup.downGroup = edgeGroup;
              edgeGroup.pendingEdges.addAll(downGroup.pendingEdges);
              downGroup.pendingEdges.clear();
              downGroup.pendingEdges = null;
            }

            //now insert all dummies
            Edge currentDummy = null;
            edgeGroupLabels1.clear();
            for (ListCell curr = edgeGroup.edges.firstCell(); curr != null; curr = curr.succ()) {
              Edge currEdge = (Edge) curr.getInfo();
              edgeGroupLabels2.clear();

              Node source = currEdge.source();
              // Edges of one group are collected node by node, so edges from the same source are
              // adjacent. They share one dummy from the source into the group node, and a new
              // dummy starts only when the source changes.
              if (currentDummy == null || source != currentDummy.source()) {
                //create label edge mapping
                if (edgeGroupLabels1.size() > 0 && currentDummy != null) {
                  labelEdgeMap.set(currentDummy, (LabelLayoutData[]) edgeGroupLabels1.toArray(new LabelLayoutData[edgeGroupLabels1.size()]));
                  edgeGroupLabels1.clear();
                }

                //create a new dummy edge
                currentDummy = itemFactory.createDummyEdge(source, groupNode, currEdge, true, false);
              }

              if (labelEdgeMap != null) {
                LabelLayoutData[] labels = (LabelLayoutData[]) wrappedLabels.get(currEdge);
                if (labels != null && labels.length > 0) {
                  for (int j3 = labels.length - 1; j3 >= 0; j3--) {
                    // Labels whose preferred placement has bit value 1 set go to the shared source
                    // dummy. The rest go to this edge's own dummy toward its target.
                    if ((labels[j3].getPreferredPlacement() & 1) != 0) {
                      edgeGroupLabels1.add(labels[j3]);
                    } else {
                      edgeGroupLabels2.add(labels[j3]);
                    }
                  }
                }
              }

              // An edge without a target group gets its own dummy from the group node to its real
              // target, recorded for routing. An edge with a target group waits in pendingEdges
              // until the target side connects it.
              if (layoutDataProvider.getEdgeData(currEdge).getTargetGroup() == null) {
                //edge to just one node also go down here, create dummies for them
                Edge dummy = itemFactory.createDummyEdge(groupNode, currEdge.target(), currEdge, false, true);
                //map to the original edge
                edgeGroup.dummyEdges.put(currEdge, dummy);
                if (edgeGroupLabels2.size() > 0) {
                  labelEdgeMap.set(dummy, (LabelLayoutData[]) edgeGroupLabels2.toArray(new LabelLayoutData[edgeGroupLabels2.size()]));
                }
              } else {
                //edge also has a target group. Keep it pending
                edgeGroup.pendingEdges.add(currEdge);
              }

              if (directEdges.add(currEdge)) {
                edgesToHide.add(currEdge);
              }
            }

            //create label edge mapping
            if (edgeGroupLabels1.size() > 0 && currentDummy != null) {
              labelEdgeMap.set(currentDummy, (LabelLayoutData[]) edgeGroupLabels1.toArray(new LabelLayoutData[edgeGroupLabels1.size()]));
              edgeGroupLabels1.clear();
            }

            //done
            //update spanning edge groups array
            if (!edgeGroup.pendingEdges.isEmpty()) {
              upGroups.put(edgeGroup.group, edgeGroup);
            }
          }
        }
      }

      //local down edge groups
      {
        //compute all local down edge groups for this layer
        localUpGroups.clear();
        localUpGroupsList.clear();
        // Mirror of the first phase on in-edges of the next layer: only edges from lower layers
        // that carry a target group are grouped.
        for (ListCell curr = nextLayer.getList().firstCell(); curr != null; curr = curr.succ()) {
          for (Edge edge = ((Node) curr.getInfo()).firstInEdge(); edge != null; edge = edge.nextInEdge()) {
            if (layoutDataProvider.getNodeData(edge.source()).getLayer() >= nextLayer.getIndex()) {
              //edge goes here, do nothing
            } else {
              //edge goes down. add it to the edge groups
              Object edgeGroupObj = layoutDataProvider.getEdgeData(edge).getTargetGroup();
              if (edgeGroupObj != null) {
                EdgeGroup edgeGroup = (EdgeGroup) localUpGroups.get(edgeGroupObj);
                if (edgeGroup == null) {
                  edgeGroup = new EdgeGroup(edgeGroupObj);
                  localUpGroups.put(edgeGroupObj, edgeGroup);
                  localUpGroupsList.add(edgeGroup);
                }
                edgeGroup.edges.add(edge);
              }
            }
          }
        }

        if (localUpGroups.size() > 0) {
          //go and create new spine layer
          //edge group spine layer
          i++;
          // Inserted directly before the next real layer, so that layer stays above both spine
          // layers.
          Layer newLayer = layers.insert((byte) 3, i);

          //create all group nodes
          for (int j = localUpGroupsList.size() - 1; j >= 0; j--) {
            EdgeGroup edgeGroup = (EdgeGroup) localUpGroupsList.get(j);
            downwardGroups.add(edgeGroup);

            //create group node
            Node groupNode = itemFactory.createEdgeGroupNode(newLayer, edgeGroup.group);
            edgeGroup.groupNode = groupNode;
            downNodeGroups.put(groupNode, edgeGroup);

            //link with the group node before (=below) if it exists
            Map groups = downGroups;
            EdgeGroup upGroup = (EdgeGroup) groups.get(edgeGroup.group);
            if (upGroup != null) {
              upGroup.downGroup = edgeGroup;
              edgeGroup.upGroup = upGroup;
            }
            groups.put(edgeGroup.group, edgeGroup);

            //now insert all dummies
            Edge currentDummy = null;
            edgeGroupLabels1.clear();
            for (ListCell curr = edgeGroup.edges.firstCell(); curr != null; curr = curr.succ()) {
              edgeGroupLabels2.clear();
              edgeGroupLabels3.clear();

              Edge currEdge = (Edge) curr.getInfo();
              Node target = currEdge.target();

              // Edges into the same target share one dummy from the group node, and a new one
              // starts when the target changes.
              if (currentDummy == null || target != currentDummy.target()) {
                //create label edge mapping
                if (edgeGroupLabels1.size() > 0 && currentDummy != null) {
                  labelEdgeMap.set(currentDummy, (LabelLayoutData[]) edgeGroupLabels1.toArray(new LabelLayoutData[edgeGroupLabels1.size()]));
                  edgeGroupLabels1.clear();
                }

                //create a new dummy edge
                currentDummy = itemFactory.createDummyEdge(groupNode, target, currEdge, false, true);
              }

              if (labelEdgeMap != null) {
                LabelLayoutData[] labels = (LabelLayoutData[]) wrappedLabels.get(currEdge);
                if (labels != null && labels.length > 0) {
                  for (int j3 = labels.length - 1; j3 >= 0; j3--) {
                    byte labelPlacement = labels[j3].getPreferredPlacement();
                    // Labels whose placement bits under mask 7 equal 2 go to the shared target
                    // dummy. The remaining labels are split by bit value 1 into edgeGroupLabels3
                    // and edgeGroupLabels2.
                    if ((labelPlacement & 7) == 2) {
                      edgeGroupLabels1.add(labels[j3]);
                    } else {
                      if ((labelPlacement & 1) != 0) {
                        edgeGroupLabels3.add(labels[j3]);
                      } else {
                        edgeGroupLabels2.add(labels[j3]);
                      }
                    }
                  }
                }
              }

              Object sourceGroupObj = layoutDataProvider.getEdgeData(currEdge).getSourceGroup();
              EdgeGroup localGroup = edgeGroup;
              // The source has no group, so a dummy runs from the real source into this group
              // node. It carries edgeGroupLabels3 followed by edgeGroupLabels2.
              if (sourceGroupObj == null) {
                //edge from outside the group to here. Plug the dummy in.
                Edge dummy = itemFactory.createDummyEdge(currEdge.source(), localGroup.groupNode, currEdge, true, false);
                localGroup.dummyEdges.put(currEdge, dummy);

                if (edgeGroupLabels2.size() > 0) {
                  if (edgeGroupLabels3.size() > 0) {
                    edgeGroupLabels3.addAll(edgeGroupLabels2);
                    labelEdgeMap.set(dummy, (LabelLayoutData[]) edgeGroupLabels3.toArray(new LabelLayoutData[edgeGroupLabels3.size()]));
                  } else {
                    labelEdgeMap.set(dummy, (LabelLayoutData[]) edgeGroupLabels2.toArray(new LabelLayoutData[edgeGroupLabels2.size()]));
                  }
                } else if (edgeGroupLabels3.size() > 0) {
                  labelEdgeMap.set(dummy, (LabelLayoutData[]) edgeGroupLabels3.toArray(new LabelLayoutData[edgeGroupLabels3.size()]));
                }
              } else {
                EdgeGroup sourceGroup = (EdgeGroup) upGroups.get(sourceGroupObj);

                int sourceLayer = layoutDataProvider.getNodeData(sourceGroup.groupNode).getLayer();

                //insert connectors down to the layer above the source group
                while (localGroup.upGroup != null && layoutDataProvider.getNodeData(localGroup.upGroup.groupNode).getLayer() > sourceLayer) {
                  if (localGroup.downConnector == null) {
                    Edge connectorEdge = itemFactory.createGroupNodeConnectorEdge(localGroup.upGroup.groupNode, localGroup.groupNode, currEdge);
                    localGroup.downConnector = localGroup.upGroup.upConnector = connectorEdge;
                  }
                  localGroup = localGroup.upGroup;
                }

                //add connector
                Edge connectorEdge = sourceGroup.groupNode.getEdgeTo(localGroup.groupNode);
                if (connectorEdge == null) {
                  connectorEdge = itemFactory.createGroupNodeConnectorEdge(sourceGroup.groupNode, localGroup.groupNode, currEdge);
                  if (edgeGroupLabels2.size() > 0) {
                    labelEdgeMap.set(connectorEdge, (LabelLayoutData[]) edgeGroupLabels2.toArray(new LabelLayoutData[edgeGroupLabels2.size()]));
                  }
                } else if (edgeGroupLabels2.size() > 0) {
                  //merge with the labels already assigned to the connector
                  LabelLayoutData[] labels = (LabelLayoutData[]) labelEdgeMap.get(connectorEdge);
                  if (labels != null) {
                    for (int j3 = labels.length - 1; j3 >= 0; j3--) {
                      edgeGroupLabels2.add(labels[j3]);
                    }
                  }
                  labelEdgeMap.set(connectorEdge, (LabelLayoutData[]) edgeGroupLabels2.toArray(new LabelLayoutData[edgeGroupLabels2.size()]));
                }

                //create mappings
                sourceGroup.dummyEdges.put(currEdge, connectorEdge);
                localGroup.dummyEdges.put(currEdge, connectorEdge);
                sourceGroup.pendingEdges.remove(currEdge);
                if (sourceGroup.pendingEdges.isEmpty()) {
                  upGroups.remove(sourceGroupObj);
                }
              }

              if (directEdges.add(currEdge)) {
                edgesToHide.add(currEdge);
              }
            }

            //create label edge mapping
            if (edgeGroupLabels1.size() > 0 && currentDummy != null) {
              labelEdgeMap.set(currentDummy, (LabelLayoutData[]) edgeGroupLabels1.toArray(new LabelLayoutData[edgeGroupLabels1.size()]));
              edgeGroupLabels1.clear();
            }
          }
        }
      }
    }

    //hide edges
    for (int i = edgesToHide.size() - 1; i >= 0; i--) {
      Edge edge = (Edge) edgesToHide.get(i);
      graph.hide(edge);
    }
  }

  /**
   * Apply the computed edge layout back to the edges.
   */
  public void routeEdgeGroups(LayoutGraph graph, Layers layers, LayoutDataProvider layoutDataProvider) {
    //if group routing has been used, unhide all edges and apply the layout computed by the
    //incremental hierarchic layouter
    YList allGroups = upwardGroups;
    for (ListCell cell = allGroups.firstCell(); cell != null; cell = cell.succ()) {
      EdgeGroup group = (EdgeGroup) cell.getInfo();

      //route each original edge through its group nodes
      for (ListCell cell2 = group.edges.firstCell(); cell2 != null; cell2 = cell2.succ()) {
        Edge edge = (Edge) cell2.getInfo();

        EdgeLayout el;
        // An edge in both an upward and a downward group is unhidden and cleared only on its first
        // visit. The later pass appends to its path.
        if (!graph.contains(edge)) {
          graph.unhide(edge);
          el = graph.getEdgeLayout(edge);
          el.clearPoints();
        } else {
          el = graph.getEdgeLayout(edge);
        }

        Edge edge2 = group.groupNode.getEdgeFrom(edge.source());
        while (edge2 != null) {
          EdgeLayout el2 = graph.getEdgeLayout(edge2);
          if (edge2.source() == edge.source()) {
            el.setSourcePoint(el2.getSourcePoint());
          } else {
            YPoint p = graph.getSourcePointAbs(edge2);
            el.addPoint(p.x, p.y);
          }
          for (int i = 0; i < el2.pointCount(); i++) {
            YPoint p = el2.getPoint(i);
            el.addPoint(p.x, p.y);
          }
          if (edge2.target() == edge.target()) {
            el.setTargetPoint(el2.getTargetPoint());
          } else {
            YPoint p = graph.getTargetPointAbs(edge2);
            el.addPoint(p.x, p.y);
          }

          edge2 = nextUpEdge(edge2.target(), edge);
        }
      }
    }

    //downwards routing
    List reversedBends = new ArrayList(50);
    allGroups = downwardGroups;
    for (ListCell cell = allGroups.firstCell(); cell != null; cell = cell.succ()) {
      EdgeGroup group = (EdgeGroup) cell.getInfo();

      //route each original edge through its group nodes
      for (ListCell cell2 = group.edges.firstCell(); cell2 != null; cell2 = cell2.succ()) {
        Edge edge = (Edge) cell2.getInfo();

        EdgeLayout el;
        if (!graph.contains(edge)) {
          graph.unhide(edge);
          el = graph.getEdgeLayout(edge);
          el.clearPoints();
        } else {
          el = graph.getEdgeLayout(edge);
        }

        Edge edge2 = group.groupNode.getEdgeTo(edge.target());
        reversedBends.clear();
        while (edge2 != null) {
          EdgeLayout el2 = graph.getEdgeLayout(edge2);
          if (edge2.target() == edge.target()) {
            el.setTargetPoint(el2.getTargetPoint());
          } else {
            reversedBends.add(graph.getTargetPointAbs(edge2));
          }
          for (int i = el2.pointCount() - 1; i >= 0; i--) {
            reversedBends.add(el2.getPoint(i));
          }
          if (edge2.source() == edge.source()) {
            el.setSourcePoint(el2.getSourcePoint());
          } else {
            reversedBends.add(graph.getSourcePointAbs(edge2));
          }

          edge2 = nextDownEdge(edge2.source(), edge);
        }

        for (int i = reversedBends.size() - 1; i >= 0; i--) {
          YPoint p = (YPoint) reversedBends.get(i);
          el.addPoint(p.x, p.y);
        }
      }
    }

    //remove the group nodes of the edge spine
    for (ListCell cell = upwardGroups.firstCell(); cell != null; cell = cell.succ()) {
      Node groupNode = ((EdgeGroup) cell.getInfo()).groupNode;
      if (graph.contains(groupNode)) {
        graph.removeNode(groupNode);
      }
    }
    for (ListCell cell = downwardGroups.firstCell(); cell != null; cell = cell.succ()) {
      Node groupNode = ((EdgeGroup) cell.getInfo()).groupNode;
      if (graph.contains(groupNode)) {
        graph.removeNode(groupNode);
      }
    }
  }

  /**
   * Go successively up.
   */
  private Edge nextUpEdge(Node previous, Edge baseEdge) {
    // The walk ends at the real target, or at a node that is not a source-side group node.
    if (previous == baseEdge.target()) {
      return null;
    }

    EdgeGroup group = (EdgeGroup) upNodeGroups.get(previous);
    if (group == null) {
      //previous is not an upward group node
      return null;
    }
    //else pendant edge
    Edge realEdge = (Edge) group.dummyEdges.get(baseEdge);
    // An edge without its own mapping here is one that was inherited from this node, so it
    // continues through the connector to the next spine node of the group.
    if (realEdge == null) {
      realEdge = group.upConnector;
    }
    return realEdge;
  }

  /**
   * Go successively down.
   */
  private Edge nextDownEdge(Node previous, Edge baseEdge) {
    if (previous == baseEdge.source()) {
      return null;
    }

    EdgeGroup group = (EdgeGroup) downNodeGroups.get(previous);
    if (group == null) {
      //previous is not a downward group node
      return null;
    }

    //else connector edge
    Edge realEdge = (Edge) group.dummyEdges.get(baseEdge);
    if (realEdge == null) {
      realEdge = group.downConnector;
    }
    // Stops at a connector that starts at a source-side group node. The upward pass already added
    // that connector's points to the edge.
    if (realEdge != null && upNodeGroups.containsKey(realEdge.source())) {
      //the connector starts at an upward group node
      return null;
    }
    return realEdge;
  }

  /**
   * Unwrapping restores the graph's label provider before the label map is disposed.
   */
  public void dispose(LayoutGraph graph) {
    if (wrappedLabels != null) {
      wrappedLabels.unwrap();
      graph.disposeEdgeMap(labelEdgeMap);
      labelEdgeMap = null;
      wrappedLabels = null;
    }

    upNodeGroups = null;
    downNodeGroups = null;
    upwardGroups = null;
    downwardGroups = null;
  }

  /**
   * Object for keeping track of routing edge groups.
   */
  static final class EdgeGroup {
    public Object group;
    public Edge upConnector;
    public Edge downConnector;
    public EdgeGroup upGroup;
    public EdgeGroup downGroup;
    public Node groupNode;
    public Set pendingEdges = new HashSet();
    public YList edges = new YList();
    public Map dummyEdges = new HashMap();

    public EdgeGroup(Object group) {
      super();
      this.group = group;
    }

  }
}
