/*
 * Supplies the minimum horizontal gap between neighbouring nodes of one layer. initialize fills a
 * node map in two passes. The first pass follows chains of type-1 nodes so that each chain edge
 * maps to the real edge at either end. The second pass compares the port x-offsets of each
 * adjacent pair of nodes that share a source or target. getMinDistance then returns the larger of
 * that stored value and minimumDistance. initialize must run before getMinDistance, and dispose
 * releases the map.
 */
package y.layout.hierarchic.incremental;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeMap;
import y.layout.LayoutGraph;
import y.util.Maps;

/**
 * Calculates the minimum distance between same layer nodes.
 */
class SameLayerDistanceCalculator implements DrawingDistanceCalculator
{
  /**
   * Lower bound applied by getMinDistance; it stays 0 until setMinimumDistance is called.
   */
  double minimumDistance;
  /**
   * Maps each node to its distance from the next node in the same layer, or -1 when no shared
   * endpoint gave a value; it is null before initialize and after dispose.
   */
  private NodeMap distances;

  /**
   Creates a new instance of SameLayerDistanceCalculator.
   */
  public SameLayerDistanceCalculator()
  {
  }
  
  public void setMinimumDistance(double minimumDistance)
  {
	  this.minimumDistance = minimumDistance;
  }

  /**
   * Initialize the Calculator.
   */
  public void initialize(LayoutGraph graph, Layers layers, LayoutDataProvider data)
  {
    // The map is backed by an array of graph.N() doubles, so node indices must lie in 0..N-1.
    distances = Maps.createIndexNodeMap(new double[graph.N()]);
    computeNodeDistances(graph, layers, data, distances);
  }

  /**
   * Called after the Calculator is not needed anymore.
   */
  public void dispose(LayoutGraph graph, Layers layers, LayoutDataProvider data)
  {
    distances = null;
  }

  /**
   Computes for each node the distance to its next neighbor inside the layer, given by the
   ports of the edges both nodes share with a common source or target; -1 if there is none.
   */
  private void computeNodeDistances(LayoutGraph graph, Layers layers, LayoutDataProvider data, final NodeMap distance)
  {
    // Both arrays start with each edge mapped to itself. The chain walk below redirects the edges
    // inside a type-1 chain, so firstEdges gives the chain's first real edge and lastEdges gives
    // its last.
    Edge[] firstEdges = new Edge[graph.E()];
    Edge[] lastEdges = new Edge[graph.E()];

    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      firstEdges[ec.edge().index()] = lastEdges[ec.edge().index()] = ec.edge();
    }

    //map each edge of a chain of dummy nodes to the first and the last edge of that chain
    for (int i = 0; i < layers.size(); i++) {
      Layer layer = layers.getLayer(i);
      ListCell lc = layer.getList().firstCell();
      while (lc != null) {
        final Node visitNode = (Node) lc.getInfo();
        // Every node, including the type-1 nodes skipped next, starts at -1, so any pair that
        // matches no shared endpoint keeps -1.
        distance.setDouble(visitNode, -1.0);

        final NodeData visitND = data.getNodeData(visitNode);
        if (visitND.getType() == 1) {
          lc = lc.succ();
          continue;
        }
        Edge visitEdge = visitNode.firstInEdge();
        while (visitEdge != null) {
          Node current = visitEdge.source();
          NodeData currentND = data.getNodeData(current);
          // Climbs through type-1 sources via their first in-edge and records visitEdge as the
          // last edge of each edge passed. Example: for A->d1->d2->B with d1 and d2 of type 1,
          // visiting B sets lastEdges of d1->d2 and of A->d1 to d2->B.
          while (currentND.getType() == 1) {
            Edge up = current.firstInEdge();
            lastEdges[up.index()] = visitEdge;
            current = up.source();
            currentND = data.getNodeData(current);
          }
          visitEdge = visitEdge.nextInEdge();
        }
        visitEdge = visitNode.firstOutEdge();
        while (visitEdge != null) {
          Node current = visitEdge.target();
          NodeData currentND = data.getNodeData(current);
          // Mirrors the upward walk: each edge below visitNode in a type-1 chain gets firstEdges
          // set to visitEdge, the edge leaving the real node.
          while (currentND.getType() == 1) {
            Edge down = current.firstOutEdge();
            firstEdges[down.index()] = visitEdge;
            current = down.target();
            currentND = data.getNodeData(current);
          }
          visitEdge = visitEdge.nextOutEdge();
        }
        lc = lc.succ();
      }
    }

    // The second pass compares each adjacent pair (last, current) in layer order and stores the
    // result on the left node, last.
    for (int i = 0; i < layers.size(); i++) {
      Layer layer = layers.getLayer(i);
      ListCell lc = layer.getList().firstCell();
      if (lc == null) {
        continue;
      }
      Node last = (Node) lc.getInfo();
      NodeData lastND = data.getNodeData(last);
      lc = lc.succ();
      while (lc != null) {
        Node current = (Node) lc.getInfo();
        NodeData currentND = data.getNodeData(current);
        if (areDrawingNodes(currentND, lastND)) {
          boolean assigned = false;
          // With exactly one in-edge each, firstEdges leads back to the edge leaving the real
          // source, so two chains from the same source compare the source port offsets.
          if (current.inDegree() == 1 && last.inDegree() == 1) {
            Edge lastInEdge = last.firstInEdge();
            Edge currentInEdge = current.firstInEdge();
            Edge lastInEdgeS = firstEdges[lastInEdge.index()];
            Edge currentInEdgeS = firstEdges[currentInEdge.index()];
            if (lastInEdgeS.source() == currentInEdgeS.source()) {
              // Source ports are relative to the node centre, so the absolute difference is the
              // port gap on the shared node; for example, offsets -10 and +15 give 25.
              distance.setDouble(last, Math.abs(graph.getSourcePointRel(lastInEdgeS).x - graph.getSourcePointRel(currentInEdgeS).x));
              assigned = true;
            }
          }
          if (current.outDegree() == 1 && last.outDegree() == 1) {
            Edge lastOutEdge = last.firstOutEdge();
            Edge currentOutEdge = current.firstOutEdge();
            Edge lastOutEdgeE = lastEdges[lastOutEdge.index()];
            Edge currentOutEdgeE = lastEdges[currentOutEdge.index()];
            if (lastOutEdgeE.target() == currentOutEdgeE.target()) {
              final double distanceValue = Math.abs(graph.getTargetPointRel(lastOutEdgeE).x - graph.getTargetPointRel(
                  currentOutEdgeE).x);
              // When both the shared source and the shared target apply, the larger gap is kept;
              // for example, 25 and 40 give 40.
              if (assigned) {
                double max = distance.getDouble(last);
                double newDistance = Math.max(distanceValue, max);
                if (newDistance > max) {
                  distance.setDouble(last, newDistance);
                }
              } else {
                distance.setDouble(last, distanceValue);
              }
            }
          }
        }
        lastND = currentND;
        last = current;
        lc = lc.succ();
      }
    }
  }

  /**
   * Returns true only when both node types are among 1, 2, 3, 8 and 9; any other type on either
   * side skips the pair.
   */
  private boolean areDrawingNodes(NodeData nd1, NodeData nd2)
  {
    switch (nd1.getType()) {
      case 1:
      case 2:
      case 3:
      case 8:
      case 9:
        switch (nd2.getType()) {
          case 1:
          case 2:
          case 3:
          case 8:
          case 9:
            return true;
          default:
            return false;
        }
      default:
        return false;
    }
  }

  /**
   * Compute the distance between the given Nodes with the information provided by the dataProvider,
   * at least the minimum distance.
   */
  public double getMinDistance(LayoutGraph graph, Layer layer, LayoutDataProvider dataProvider, Node prev, Node node)
  {
    // Returns 0 when either neighbour is null. Otherwise a minimumDistance of 5 with a stored -1
    // gives 5, and with a stored 25 gives 25.
    return (prev != null && node != null) ? Math.max(minimumDistance, distances.getDouble(prev)) : 0;
  }
}
