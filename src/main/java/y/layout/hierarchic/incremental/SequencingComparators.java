package y.layout.hierarchic.incremental;

import java.util.Arrays;
import java.util.Comparator;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.ListCell;
import y.base.Node;
import y.geom.YPoint;
import y.layout.LayoutGraph;
import y.layout.PortConstraint;

/**
 * The port sides and ranks of the edge ends, and the orders of the edges at a node that the
 * sequencer sorts by. A side is -1 (left), 0 (center) or 1 (right); a rank above 0 fixes the order
 * of an end among the ranked ends on its side. Nodes with a negative layer index stand for a
 * same-layer edge: their two edges lead to its end nodes. The orders read the live positions.
 */
class SequencingComparators {
  private final int[] layerIndices;
  private final int[] positions;
  private final byte[] outTypes;
  private final int[] outRanks;
  private final byte[] inTypes;
  private final int[] inRanks;

  private SequencingComparators(int[] layerIndices, int[] positions, byte[] outTypes, int[] outRanks, byte[] inTypes, int[] inRanks) {
    this.layerIndices = layerIndices;
    this.positions = positions;
    this.outTypes = outTypes;
    this.outRanks = outRanks;
    this.inTypes = inTypes;
    this.inRanks = inRanks;
  }

  /**
   * Fills the sides of all edge ends from their east or west port constraints (others get
   * <code>defaultSide</code>) and ranks the ends with strong constraints at the ends named by
   * <code>rankedEnds</code> (1: source ends, 2: target ends) by their port coordinates.
   */
  static SequencingComparators create(LayoutGraph graph, Layers layers, LayoutDataProvider provider, int[] nodeLayerIndices, int[] nodePositions,
      byte[] outEdgeTypes, int[] outEdgeRanks, byte[] inEdgeTypes, int[] inEdgeRanks, byte rankedEnds, byte defaultSide) {
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      EdgeData data = provider.getEdgeData(ec.edge());
      outEdgeTypes[ec.edge().index()] = side(data.getSPC(), defaultSide);
      inEdgeTypes[ec.edge().index()] = side(data.getTPC(), defaultSide);
    }
    for (int i = 0; i < layers.size(); i++) {
      for (ListCell lc = layers.getLayer(i).getList().firstCell(); lc != null; lc = lc.succ()) {
        Node v = (Node) lc.getInfo();
        if ((rankedEnds & 1) != 0) {
          rank(graph, provider, v, true, outEdgeTypes, outEdgeRanks);
        }
        if ((rankedEnds & 2) != 0) {
          rank(graph, provider, v, false, inEdgeTypes, inEdgeRanks);
        }
      }
    }
    return new SequencingComparators(nodeLayerIndices, nodePositions, outEdgeTypes, outEdgeRanks, inEdgeTypes, inEdgeRanks);
  }

  private static byte side(PortConstraint pc, byte defaultSide) {
    if (pc != null && pc.isAtWest()) {
      return -1;
    }
    return pc != null && pc.isAtEast() ? 1 : defaultSide;
  }

  // Numbers the ends with strong constraints on each side by their port points, from 1.
  private static void rank(final LayoutGraph graph, LayoutDataProvider provider, Node v, final boolean atSource, byte[] types, int[] ranks) {
    Edge[] ends = new Edge[atSource ? v.outDegree() : v.inDegree()];
    int n = 0;
    for (Edge e = atSource ? v.firstOutEdge() : v.firstInEdge(); e != null; e = atSource ? e.nextOutEdge() : e.nextInEdge()) {
      PortConstraint pc = atSource ? provider.getEdgeData(e).getSPC() : provider.getEdgeData(e).getTPC();
      if (pc != null && pc.isStrong()) {
        ends[n++] = e;
      }
    }
    Arrays.sort(ends, 0, n, new Comparator() {
      public int compare(Object o1, Object o2) {
        Edge e1 = (Edge) o1;
        Edge e2 = (Edge) o2;
        double d = port(e1).x - port(e2).x;
        return d != 0 ? (d < 0 ? -1 : 1) : Double.compare(port(e1).y, port(e2).y);
      }

      private YPoint port(Edge e) {
        return atSource ? graph.getSourcePointRel(e) : graph.getTargetPointRel(e);
      }
    });
    int[] count = new int[3];
    for (int i = 0; i < n; i++) {
      ranks[ends[i].index()] = ++count[types[ends[i].index()] + 1];
    }
  }

  /**
   * Returns the order of the out-edges (or in-edges) at a node from left to right as they leave
   * (enter) it: by their side and rank there, then by the far end, as in
   * {@link #createUpwardOrder(boolean)}.
   */
  Comparator createDownwardOrder(boolean outEdges) {
    return new EdgeOrder(outEdges, true);
  }

  /**
   * Returns the order of the out-edges (or in-edges) at a node by their far ends: same-layer edges
   * to the left first, then the other edges by the position of the far end and its side and rank
   * there, then same-layer edges to the right; same-layer edges go from the nearest far end outward.
   */
  Comparator createUpwardOrder(boolean outEdges) {
    return new EdgeOrder(outEdges, false);
  }

  private final class EdgeOrder implements Comparator {
    private final boolean out;
    private final boolean ownSideFirst;

    EdgeOrder(boolean out, boolean ownSideFirst) {
      this.out = out;
      this.ownSideFirst = ownSideFirst;
    }

    public int compare(Object o1, Object o2) {
      Edge e1 = (Edge) o1;
      Edge e2 = (Edge) o2;
      int i1 = e1.index();
      int i2 = e2.index();
      int d = 0;
      if (ownSideFirst) {
        byte[] types = out ? outTypes : inTypes;
        int[] ranks = out ? outRanks : inRanks;
        d = compare(types[i1], types[i2], rankKey(ranks[i1]), rankKey(ranks[i2]));
      }
      if (d == 0) {
        d = compare(farKey(e1), farKey(e2), 0, 0);
      }
      if (d == 0) {
        byte[] types = out ? inTypes : outTypes;
        int[] ranks = out ? inRanks : outRanks;
        d = compare(types[i1], types[i2], rankKey(ranks[i1]), rankKey(ranks[i2]));
      }
      return d;
    }

    private int compare(double a1, double a2, int b1, int b2) {
      if (a1 != a2) {
        return a1 < a2 ? -1 : 1;
      }
      return b1 < b2 ? -1 : (b1 > b2 ? 1 : 0);
    }

    private int rankKey(int rank) {
      return rank > 0 ? rank : Integer.MAX_VALUE;
    }

    // The position of the far end; for a same-layer edge the key puts it before (left) or after
    // (right) all positions, nearest first.
    private double farKey(Edge e) {
      Node far = out ? e.target() : e.source();
      if (layerIndices[far.index()] >= 0) {
        return positions[far.index()];
      }
      Edge other;
      if (out) {
        other = e.nextInEdge() != null ? e.nextInEdge() : e.prevInEdge();
      } else {
        other = e.nextOutEdge() != null ? e.nextOutEdge() : e.prevOutEdge();
      }
      int p = positions[other.opposite(far).index()];
      int q = positions[e.opposite(far).index()];
      return p < q ? -1.0 - 1.0 / (q - p) : positions.length + 1.0 / (p - q);
    }
  }

  /**
   * Orders nodes by their lanes; nodes without a lane (-1) come first.
   */
  static class SwimLaneComparator implements Comparator {
    private final int[] laneIndexByNode;

    SwimLaneComparator(int[] laneIndexByNode) {
      this.laneIndexByNode = laneIndexByNode;
    }

    public int compare(Object o1, Object o2) {
      return laneIndexByNode[((Node) o1).index()] - laneIndexByNode[((Node) o2).index()];
    }
  }

  /**
   * Orders edges by their types: left, center, right side.
   */
  static class EdgeTypeComparator implements Comparator {
    private final byte[] typeByEdgeIndex;

    EdgeTypeComparator(byte[] typeByEdgeIndex) {
      this.typeByEdgeIndex = typeByEdgeIndex;
    }

    public int compare(Object o1, Object o2) {
      return typeByEdgeIndex[((Edge) o1).index()] - typeByEdgeIndex[((Edge) o2).index()];
    }
  }
}
