/*
 * Keeps nodes of each layer grouped by swim lane. assignLaneIndices must run first: it numbers the
 * lanes and enables sorting. sortNodes then reorders only the layers whose nodes are out of lane
 * order.
 */
package y.layout.hierarchic.incremental;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.layout.LayoutGraph;

/**
 * Orders and sorts nodes if swimlane layout is used.
 */
class SwimLaneOrderer {
  /**
   * Set only by assignLaneIndices when some node has a lane, and never reset, so sortNodes returns
   * at once until then.
   */
  private boolean hasSwimLanes = false;

  /**
   * Sorts the nodes of each layer by their lane if nodes of different lanes are out of order.
   */
  public void sortNodes(final LayoutGraph graph, Layers layers, LayoutDataProvider layoutDataProvider) {
    if (!this.hasSwimLanes) {
      return;
    }

    // Indexed by node index; -1 marks a node without a lane.
    final int[] laneIds = new int[graph.N()];

    Comparator comparator = new Comparator() {
      public int compare(Object o1, Object o2) {
        return laneIds[((Node) o1).index()] - laneIds[((Node) o2).index()];
      }
    };

    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node node = nc.node();
      SwimLaneDescriptor laned = layoutDataProvider.getNodeData(node).getSwimLaneDescriptor();
      if (laned != null) {
        laneIds[node.index()] = laned.getComputedLaneIndex();
      } else {
        laneIds[node.index()] = -1;
      }
    }

    Node[] nodes = null;
    for (int i = 0; i < layers.size(); i++) {
      Layer layer = layers.getLayer(i);

      ListCell lastCell = layer.getList().lastCell();
      ListCell unorderedCell = null;
      int maxLane = -1;
      // Scans neighbouring pairs and tracks the highest lane so far. The first laned node below
      // that maximum forces a sort. For example, lanes 0, -1, 2, 1 trigger it at the last pair.
      for (ListCell curr = layer.getList().firstCell(); curr != lastCell; curr = curr.succ()) {
        int id1 = ((Node) curr.getInfo()).index();
        int id2 = ((Node) curr.succ().getInfo()).index();
        maxLane = Math.max(maxLane, laneIds[id1]);
        // A laned node after a node of a higher lane forces a sort, nodes without a lane between
        // them aside.
        if (laneIds[id2] >= 0 && maxLane > laneIds[id2]) {
          unorderedCell = curr;
          break;
        }
      }
      if (unorderedCell != null) {
        int maxId = -1;

        if (nodes == null || nodes.length < layer.getList().size()) {
          nodes = new Node[layer.getList().size()];
        }

        int idx = 0;
        ListCell curr = layer.getList().firstCell();
        while (curr != null) {
          int id = ((Node) curr.getInfo()).index();
          // A node without a lane takes the lane of the nearest laned node before it, or -1 at the
          // start of the layer, so it stays next to that node. Because Arrays.sort on objects is
          // stable, lanes 1, -1, 0 sort to 0, 1, 1 with the unlaned node still after its lane-1
          // neighbour.
          if (laneIds[id] < 0) {
            laneIds[id] = maxId;
          } else {
            maxId = laneIds[id];
          }
          nodes[idx] = (Node) curr.getInfo();
          curr = curr.succ();
          idx++;
        }

        Arrays.sort(nodes, 0, idx, comparator);

        idx = 0;
        curr = layer.getList().firstCell();
        while (curr != null) {
          // The sorted nodes are written back into the existing cells, and the layer's order is
          // then reset from that list.
          curr.setInfo(nodes[idx]);
          curr = curr.succ();
          idx++;
        }

        layer.setNodeOrder(layer.getList());
      }
    }
  }

  /**
   * Assigns consecutive lane indices to the swim lane descriptors of all nodes.
   */
  public void assignLaneIndices(LayoutGraph graph, Layers layers, LayoutDataProvider layoutDataProvider) {
    List laneds = new ArrayList();
    for (int i = 0; i < layers.size(); i++) {
      Layer layer = layers.getLayer(i);
      for (ListCell curr = layer.getList().firstCell(); curr != null; curr = curr.succ()) {
        SwimLaneDescriptor laned = layoutDataProvider.getNodeData((Node) curr.getInfo()).getSwimLaneDescriptor();
        if (laned != null) {
          laneds.add(laned);
        }
      }
    }

    if (laneds.size() > 0) {
      this.hasSwimLanes = true;

      // Uses the descriptors' natural order. Equal descriptors share an index and each greater one
      // adds one, so sorted A, A, B get 0, 0, 1.
      Collections.sort(laneds);
      int lane = 0;

      SwimLaneDescriptor laned0 = (SwimLaneDescriptor) laneds.get(0);
      laned0.setComputedLaneIndex(lane);
      for (int i = 1; i < laneds.size(); i++) {
        SwimLaneDescriptor laned1 = (SwimLaneDescriptor) laneds.get(i);
        if (laned1.compareTo(laned0) > 0) {
          lane++;
        }
        laned1.setComputedLaneIndex(lane);
        laned0 = laned1;
      }
    }
  }
}
