/*
 * Orders the nodes inside each layer of a layered graph so that edges between neighbouring layers
 * cross as little as possible, then writes that order back into the Layers object.
 * sequenceNodeLayers copies each layer into a working YList, routes each same-layer edge over a
 * temporary dummy node kept outside the layers, and builds per-edge side and rank tables that it
 * hands to SequencingComparators. It seeds an order with an undirected DFS, then runs alternating
 * downward and upward weight sweeps (barycenter or median) with optional adjacent-pair
 * transposition. It repeats this from shuffled or random starts while time, rounds and crossings
 * remain, keeping the order with the fewest counted crossings. Most working arrays, lists and
 * comparators are fields that are set up in that call and cleared in its finally block, and the
 * helpers rely on them.
 */
package y.layout.hierarchic.incremental;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import y.algo.AlgorithmAbortedException;
import y.algo.Dfs;
import y.base.Edge;
import y.base.Graph;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.YList;
import y.layout.LayoutGraph;
import y.util.YRandom;

/**
 * The working state lives in instance fields, so one instance should not run two sequencing calls
 * at the same time.
 */
public class DefaultLayerSequencer implements Sequencer {

  /**
   * Caps the restart rounds after the first sweep sequence; the round counter grows on every
   * round, improving or not, so this is a total rather than a count of failures in a row. Zero or
   * a negative value skips the restarts.
   */
  private int randomizationRounds = 50;

  /**
   * When set, adjacent-pair transposition runs inside each layer step of a sweep, over all layers
   * after each sweep, and once more on the final order.
   */
  private boolean transpositionEnabled = true;

  private Comparator nodeKeyComparator;

  /**
   * Time budget in milliseconds, measured with System.currentTimeMillis from just before the first
   * DFS ordering; it is checked only between restart rounds, so a running round finishes even past
   * the limit.
   */
  private long maximalDuration = 10000L;

  /**
   * Chooses barycenterPosition or medianPosition for the sweeps; setWeightHeuristic accepts only
   * the two public constants.
   */
  private byte weightHeuristic = BARYCENTER_HEURISTIC;

  /**
   * Float sort key per node index, read by nodeKeyComparator; shuffleEdges, the sweeps and the
   * random restarts overwrite it, so a value matters only until the next sortLayer that uses it.
   */
  private float[] nodeWeights;

  /**
   * Scratch for medianPosition, one slot per incident edge of the node being weighed.
   */
  private float[] medianBuffer;

  /**
   * Scratch indexed by position in sortLayer and applyPositions; sized to the node count so the
   * largest layer fits.
   */
  private Node[] nodeBuffer;

  /**
   * One detached ListCell per edge index; countLayerCrossings links these cells into its four
   * lists and unlinks them again, with a null info marking an edge that is not open, so counting
   * allocates no cells.
   */
  private ListCell[] edgeCells;

  /**
   * Edges opened from the lower layer whose upper end is still ahead; countOutEdgeCrossings closes
   * them.
   */
  private YList leftScratchList;

  /**
   * Edges opened from the upper layer whose lower end is still ahead; countInEdgeCrossings closes
   * them.
   */
  private YList rightScratchList;

  /**
   * Open same-layer dummy edges of the upper layer, entered at one partner node and left at the
   * other.
   */
  private YList leftCrossingList;

  /**
   * Open same-layer dummy edges of the lower layer.
   */
  private YList rightCrossingList;

  /**
   * Side code per edge index at its source end; starts as UNSET_SIDE and is shared with the
   * comparators built in createSequencingContext.
   */
  private byte[] outEdgeTypes;

  private byte[] inEdgeTypes;

  /**
   * Rank per edge index at the source end; the code treats a value above zero as an explicit order
   * among edges of one side and zero as unranked.
   */
  private int[] outEdgeRanks;

  private int[] inEdgeRanks;

  /**
   * Side codes ordered LEFT < CENTER < RIGHT so comparing them numerically orders edges left to
   * right, with UNSET_SIDE below all three. Adding IN_FLAG maps UNSET, LEFT, CENTER and RIGHT to
   * the edgeTypeCounts slots 0, 1, 2 and 3.
   */
  static final byte LEFT_SIDE = -1;

  static final byte CENTER_SIDE = 0;

  static final byte RIGHT_SIDE = 1;

  static final byte UNSET_SIDE = -2;

  /**
   * Edge orders used by the weight sweeps and the crossing count; the two upward orders below are
   * used while transposing.
   */
  private Comparator downwardInEdgeOrder;

  private Comparator downwardOutEdgeOrder;

  private Comparator upwardOutEdgeOrder;

  private Comparator upwardInEdgeOrder;

  /**
   * Orders that countAllCrossings sorts the whole graph by; they are set to the downward orders
   * for the run.
   */
  private Comparator currentInEdgeOrder;

  private Comparator currentOutEdgeOrder;

  /**
   * Graph being sequenced, including the temporary dummies; reorderNodeEdges moves edges within
   * it.
   */
  private LayoutGraph layoutGraph;

  /**
   * Working node order per layer, one node per cell; cells stay in place and only their info is
   * swapped or rewritten.
   */
  private YList[] layerLists;

  /**
   * Layer of each node by index; a same-layer dummy gets -(layer + 1), so any negative value marks
   * a dummy, for example -1 for a dummy of layer 0.
   */
  private int[] layerIndices;

  /**
   * Position of each node within its layer, kept equal to its cell's index in layerLists by
   * sortLayer, assignPositions and the swaps; dummies hold -1.
   */
  private int[] nodePositions;

  /**
   * Lane of each node, -1 for a node without a lane, or null when lanes are not in use.
   */
  int[] swimLaneIndices;

  /**
   * Highest lane index, used to scale the keys of lane-less nodes over the whole lane range.
   */
  int maxSwimLaneIndex;

  /**
   * Orders nodes by lane; set only when assignSwimLanes succeeds.
   */
  Comparator swimLaneComparator;

  public static final byte BARYCENTER_HEURISTIC = 0;

  public static final byte MEDIAN_HEURISTIC = 1;

  /**
   * Per-node tally of edges opened so far by the crossing counters, by side: slot 0 unset, 1 left,
   * 2 center, 3 right.
   */
  final int[] edgeTypeCounts = new int[4];

  private static final byte BOTH_FLAGS = 0x03;

  private static final byte OUT_FLAG = 0x01;

  private static final byte IN_FLAG = 0x02;

  /**
   * Bit in a transposition result meaning at least one strictly improving swap took place; IN_FLAG
   * and OUT_FLAG are set there when swapped nodes had in- or out-edges.
   */
  private static final byte SWAPPED_FLAG = 0x04;

  public void setTranspositionEnabled(boolean enabled) {
    this.transpositionEnabled = enabled;
  }

  public boolean isTranspositionEnabled() {
    return this.transpositionEnabled;
  }

  /**
   * Any value other than the two heuristic constants throws IllegalArgumentException and leaves
   * the setting unchanged.
   */
  public void setWeightHeuristic(byte heuristic) {
    if (heuristic == BARYCENTER_HEURISTIC || heuristic == MEDIAN_HEURISTIC) {
      this.weightHeuristic = heuristic;
    } else {
      throw new IllegalArgumentException();
    }
  }

  public byte getWeightHeuristic() {
    return this.weightHeuristic;
  }

  public long getMaximalDuration() {
    return this.maximalDuration;
  }

  public int getRandomizationRounds() {
    return this.randomizationRounds;
  }

  /**
   * No range check: zero or less disables the restart loop and keeps the result of the first sweep
   * sequence.
   */
  public void setRandomizationRounds(int rounds) {
    this.randomizationRounds = rounds;
  }

  /**
   * Zero or a negative budget also skips the restart loop, because the deadline has already passed
   * when it is first checked.
   */
  public void setMaximalDuration(long duration) {
    this.maximalDuration = duration;
  }

  /**
   * Allocates the four per-edge side and rank arrays, sized to the edge count after the dummy
   * edges exist, with sides at UNSET_SIDE and ranks at zero, keeps them in fields and passes the
   * same arrays to SequencingComparators.create along with the layer and position tables.
   */
  private SequencingComparators createSequencingContext(LayoutGraph graph, Layers layers, LayoutDataProvider dataProvider, int[] nodePositionIndices, int[] nodeLayerIndices) {
    this.outEdgeTypes = new byte[graph.edgeCount()];
    Arrays.fill(this.outEdgeTypes, UNSET_SIDE);
    this.outEdgeRanks = new int[graph.edgeCount()];
    this.inEdgeTypes = new byte[graph.edgeCount()];
    Arrays.fill(this.inEdgeTypes, UNSET_SIDE);
    this.inEdgeRanks = new int[graph.edgeCount()];
    return SequencingComparators.create(graph, layers, dataProvider, nodeLayerIndices, nodePositionIndices, this.outEdgeTypes, this.outEdgeRanks, this.inEdgeTypes, this.inEdgeRanks, OUT_FLAG, CENTER_SIDE);
  }

  // Gives every node a random key and sorts the edges by the keys of their end nodes.
  private void shuffleEdges(final Graph graph, YRandom random) {

    // nodeWeights is borrowed as key storage here; the sweeps overwrite these keys later.
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      nodeWeights[nc.node().index()] = random.nextInt();
    }
    // The first comparator orders each in-edge list by source key and the second each out-edge
    // list by target key, so the following DFS meets neighbours in a random order.
    graph.sortEdges(new Comparator() {
      public int compare(Object o1, Object o2) {
        return Float.compare(nodeWeights[((Edge) o1).source().index()], nodeWeights[((Edge) o2).source().index()]);
      }
    }, new Comparator() {
      public int compare(Object o1, Object o2) {
        return Float.compare(nodeWeights[((Edge) o1).target().index()], nodeWeights[((Edge) o2).target().index()]);
      }
    });
  }

  /**
   * Sorts every adjacency list into the current order first, because the per-layer counter reads
   * edges in list order as left to right, then sums the crossings of each pair of neighbouring
   * layers. With fewer than two layers the result is 0.
   */
  private int countAllCrossings() {
    sortGraphEdges(this.layoutGraph, this.currentInEdgeOrder, this.currentOutEdgeOrder);
    int crossingCnt = 0;
    YList[] yLists = this.layerLists;
    for (int i = yLists.length - 1; i > 0; i--) {
      crossingCnt += countLayerCrossings(yLists[i - 1], yLists[i]);
    }
    return crossingCnt;
  }

  /**
   * Sweeps the two layers in lockstep, handling the out-edges of the k-th upper node and then the
   * in-edges of the k-th lower node, and finishes the longer layer alone. An edge is opened at
   * whichever end the sweep reaches first and closed at the other; on closing, the edges opened in
   * between and still open cross it. The lists are fields reused across layer pairs, so they are
   * cleared first.
   */
  private int countLayerCrossings(YList topLayer, YList bottomLayer) {
    ListCell pc0 = topLayer.firstCell();
    ListCell pc1 = bottomLayer.firstCell();
    this.leftScratchList.clear();
    this.rightScratchList.clear();
    this.leftCrossingList.clear();
    this.rightCrossingList.clear();
    int crossingCnt = 0;
    while (pc0 != null && pc1 != null) {
      // The in-edge counter gets the scratch lists in swapped roles, so edges opened from above
      // are closed below and vice versa.
      crossingCnt +=
              countOutEdgeCrossings((Node) pc0.getInfo(), this.leftScratchList, this.leftCrossingList, this.rightScratchList, this.rightCrossingList)
                      + countInEdgeCrossings((Node) pc1.getInfo(), this.rightScratchList, this.rightCrossingList, this.leftScratchList, this.rightCrossingList);
      pc0 = pc0.succ();
      pc1 = pc1.succ();
    }
    while (pc0 != null) {
      crossingCnt += countOutEdgeCrossings((Node) pc0.getInfo(), this.leftScratchList, this.leftCrossingList, this.rightScratchList, this.rightCrossingList);
      pc0 = pc0.succ();
    }
    while (pc1 != null) {
      crossingCnt += countInEdgeCrossings((Node) pc1.getInfo(), this.rightScratchList, this.rightCrossingList, this.leftScratchList, this.leftCrossingList);
      pc1 = pc1.succ();
    }
    return crossingCnt;
  }

  /**
   * Handles the out-edges of one upper-layer node in list order. An edge seen first here is
   * opened: it crosses every open same-layer dummy edge of this layer and joins rightOutEdges. An
   * edge opened earlier from below is closed: it crosses earlier-opened edges from below whose
   * upper end lies further right, plus everything in rightOutEdges and leftInEdges.
   */
  private int countOutEdgeCrossings(Node node, YList leftOutEdges, YList leftInEdges, YList rightOutEdges, YList rightInEdges) {
    int nodePos = this.nodePositions[node.index()];
    int[] types = this.edgeTypeCounts;
    // Resets the side tally for this node and starts the count at zero in one chained assignment.
    int crossingCnt = this.edgeTypeCounts[IN_FLAG | OUT_FLAG] = this.edgeTypeCounts[IN_FLAG] = this.edgeTypeCounts[OUT_FLAG] = this.edgeTypeCounts[CENTER_SIDE] = 0;
    int edgeIdx;
    for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
      ListCell lc = this.edgeCells[edgeIdx = e.index()];
      if (lc.getInfo() == null) {
        // An edge into a same-layer dummy opens the partner edge instead: the dummy carries the
        // two edges created for it, so its other in-edge, the next or previous one in its in-list,
        // goes into leftInEdges with its cell marked.
        if (this.layerIndices[e.target().index()] < 0) {
          Edge e2 = (e.nextInEdge() == null ? e.prevInEdge() : e.nextInEdge());
          ListCell lc2 = this.edgeCells[e2.index()];
          leftInEdges.addLastCell(lc2);
          lc2.setInfo(e2);
        } else {
          crossingCnt += leftInEdges.size();
          rightOutEdges.addLastCell(lc);
          lc.setInfo(e);
        }
        // Tallies the opened edge under its side; for example a LEFT_SIDE edge lands in slot 1.
        types[this.outEdgeTypes[edgeIdx] + IN_FLAG]++;
      } else {
        // Reaching the second end of a same-layer edge closes it; each dummy edge opened after it
        // and still open crosses it, counted by walking the cells behind it.
        if (this.layerIndices[e.target().index()] < 0) {
          leftInEdges.removeCell(lc);
          lc.setInfo(null);
          for (ListCell lc2 = lc.succ(); lc2 != null; lc2 = lc2.succ()) {
            crossingCnt++;
          }
        } else {
          leftOutEdges.removeCell(lc);
          lc.setInfo(null);
          // A ranked edge crosses every edge opened before it from below, whichever upper node it
          // belongs to.
          if (this.outEdgeRanks[edgeIdx] > 0) {
            for (ListCell lc2 = lc.pred(); lc2 != null; lc2 = lc2.pred()) {
              crossingCnt++;
            }
            crossingCnt += rightOutEdges.size() + leftInEdges.size();
          } else {
            // An unranked edge crosses an earlier edge only when that edge's upper end lies right
            // of this node or, at this same node, sits on a side further right.
            byte onSide = this.outEdgeTypes[edgeIdx];
            for (ListCell lc2 = lc.pred(); lc2 != null; lc2 = lc2.pred()) {
              Edge e1;
              if (this.nodePositions[(e1 = (Edge) lc2.getInfo()).source().index()] > nodePos || onSide != UNSET_SIDE && this.outEdgeTypes[e1.index()] > onSide) {
                crossingCnt++;
              }
            }
            crossingCnt += rightOutEdges.size() + leftInEdges.size();
            // rightOutEdges also holds this node's own edges opened earlier in this loop; those on
            // the same side as the closing edge are taken back off the count through the tally.
            switch (onSide) {
              case LEFT_SIDE:
                crossingCnt -= types[OUT_FLAG];
                break;
              case CENTER_SIDE:
                crossingCnt -= types[IN_FLAG];
                break;
              case RIGHT_SIDE:
                crossingCnt -= types[IN_FLAG | OUT_FLAG];
                break;
            }
          }
        }
      }
    }
    return crossingCnt;
  }

  /**
   * Mirror of countOutEdgeCrossings for the in-edges of a lower-layer node, using sources instead
   * of targets and the in-edge side and rank tables.
   */
  private int countInEdgeCrossings(Node node, YList leftOutEdges, YList leftInEdges, YList rightOutEdges, YList rightInEdges) {
    int nodePos = this.nodePositions[node.index()];
    int[] types = this.edgeTypeCounts;
    int crossingCnt = this.edgeTypeCounts[IN_FLAG | OUT_FLAG] = this.edgeTypeCounts[IN_FLAG] = this.edgeTypeCounts[OUT_FLAG] = this.edgeTypeCounts[CENTER_SIDE] = 0;
    int edgeIdx;
    for (Edge e = node.firstInEdge(); e != null; e = e.nextInEdge()) {
      ListCell lc = this.edgeCells[edgeIdx = e.index()];
      if (lc.getInfo() == null) {
        // Here the dummy has both its edges leaving it, so the partner is found through its other
        // out-edge.
        if (this.layerIndices[e.source().index()] < 0) {
          Edge e2 = (e.nextOutEdge() == null ? e.prevOutEdge() : e.nextOutEdge());
          ListCell lc2 = this.edgeCells[e2.index()];
          leftInEdges.addLastCell(lc2);
          lc2.setInfo(e2);
        } else {
          crossingCnt += leftInEdges.size();
          rightOutEdges.addLastCell(lc);
          lc.setInfo(e);
        }
        types[this.inEdgeTypes[edgeIdx] + IN_FLAG]++;
      } else {
        if (this.layerIndices[e.source().index()] < 0) {
          leftInEdges.removeCell(lc);
          lc.setInfo(null);
          for (ListCell lc2 = lc.succ(); lc2 != null; lc2 = lc2.succ()) {
            crossingCnt++;
          }
        } else {
          leftOutEdges.removeCell(lc);
          lc.setInfo(null);
          if (this.inEdgeRanks[edgeIdx] > 0) {
            for (ListCell lc2 = lc.pred(); lc2 != null; lc2 = lc2.pred()) {
              crossingCnt++;
            }
            crossingCnt += leftInEdges.size() + rightOutEdges.size();
          } else {
            byte onSide = this.inEdgeTypes[edgeIdx];
            for (ListCell lc2 = lc.pred(); lc2 != null; lc2 = lc2.pred()) {
              Edge e1;
              if (this.nodePositions[(e1 = (Edge) lc2.getInfo()).target().index()] > nodePos || onSide != UNSET_SIDE && this.inEdgeTypes[e1.index()] > onSide) {
                crossingCnt++;
              }
            }
            crossingCnt += leftInEdges.size() + rightOutEdges.size();
            switch (onSide) {
              case LEFT_SIDE:
                crossingCnt -= types[OUT_FLAG];
                break;
              case CENTER_SIDE:
                crossingCnt -= types[IN_FLAG];
                break;
              case RIGHT_SIDE:
                crossingCnt -= types[IN_FLAG | OUT_FLAG];
                break;
            }
          }
        }
      }
    }
    return crossingCnt;
  }

  private byte sweepAllLayers(int[] nodePositions) {
    return sweepLayerRange(0, this.layerLists.length - 1, nodePositions);
  }

  /**
   * Repeats a pass over the layer range, going from fromLayer towards toLayer, while the previous
   * pass made a strictly improving swap, with at most 19 passes since the guard is decremented
   * before each test. Each layer's edge lists are first sorted into the upward orders because the
   * pair-crossing functions read them as left to right. Returns the OR of all pass flags.
   */
  private byte sweepLayerRange(int fromLayer, int toLayer, int[] nodePositions) {
    boolean swapHappened = false;
    byte ret = 0x00;
    if (fromLayer <= toLayer) {
      int whileGuard = 20;
      for (swapHappened = true; swapHappened && --whileGuard > 0; ) {
        swapHappened = false;
        for (int i = fromLayer; i <= toLayer; i++) {
          YList layer = this.layerLists[i];
          sortNodeEdges(layer, this.upwardInEdgeOrder, this.upwardOutEdgeOrder);
          byte flags = sweepLayer(i, layer, true, true, nodePositions);
          swapHappened |= ((flags & SWAPPED_FLAG) != 0);
          ret |= flags;
        }
      }
    } else {
      int whileGuard = 20;
      for (swapHappened = true; swapHappened && --whileGuard > 0; ) {
        swapHappened = false;
        for (int i = fromLayer; i >= toLayer; i--) {
          YList layer = this.layerLists[i];
          sortNodeEdges(layer, this.upwardInEdgeOrder, this.upwardOutEdgeOrder);
          byte flags = sweepLayer(i, layer, true, true, nodePositions);
          swapHappened |= ((flags & SWAPPED_FLAG) != 0);
          ret |= flags;
        }
      }
    }
    return ret;
  }

  /**
   * A left-to-right pass followed by a right-to-left pass over one layer, with their flags
   * combined.
   */
  private byte sweepLayer(int layerIndex, YList layer, boolean processInEdges, boolean processOutEdges, int[] nodePositions) {
    byte ret = 0x00;
    ret |= transposeForward(layer, processInEdges, processOutEdges, nodePositions);
    ret |= transposeBackward(layer, processInEdges, processOutEdges, nodePositions);
    return ret;
  }

  /**
   * Walks adjacent pairs left to right and swaps a pair when that lowers the crossings counted by
   * the pair functions for the enabled edge directions. A swapped node ends up in the right cell,
   * so it is compared again with its new neighbour and can move several places in one pass, as in
   * a bubble sort.
   */
  private byte transposeForward(YList layer, boolean processInEdges, boolean processOutEdges, int[] nodePositions) {
    boolean swapHappened = false;
    boolean outEdgeSwap = false;
    boolean inEdgeSwap = false;
    ListCell c0 = layer.firstCell();
    int nodePos = 0;
    while (nodePos < layer.size() - 1) {
      ListCell cXchg = c0;
      c0 = cXchg.succ();
      Node n0 = (Node) cXchg.getInfo();
      Node n1 = (Node) c0.getInfo();
      // Two nodes in different lanes are not swapped here, which keeps lanes from interleaving; a
      // node without a lane (-1) may pass any neighbour.
      if (this.swimLaneIndices != null) {
        int s0 = this.swimLaneIndices[n0.index()];
        int s1 = this.swimLaneIndices[n1.index()];
        if (s0 >= 0 && s1 >= 0 && s0 != s1) {
          nodePos++;
          continue;
        }
      }
      // deltaIn counts crossings with n0 left of n1 as now, deltaOut with the two swapped.
      int deltaIn = 0;
      int deltaOut = 0;
      if (processInEdges) {
        deltaIn += inEdgePairDelta(n0, n1, nodePositions);
        // With only one direction enabled, the swapped count is skipped when the current order has
        // no crossings; it stays 0 and the pair falls through to the tie-break below.
        if (processOutEdges || deltaIn > 0) {
          deltaOut += inEdgePairDelta(n1, n0, nodePositions);
        }
      }
      if (processOutEdges) {
        deltaIn += outEdgePairDelta(n0, n1, nodePositions);
        if (processInEdges || deltaIn > 0) {
          deltaOut += outEdgePairDelta(n1, n0, nodePositions);
        }
      }
      if (deltaIn >= deltaOut) {
        if (deltaIn > deltaOut) {
          // Only strict improvements set swapHappened, so tie swaps alone do not keep the repeat
          // loop in sweepLayerRange going.
          swapHappened = true;
          int swapTmp = nodePositions[n0.index()];
          nodePositions[n0.index()] = nodePositions[n1.index()];
          nodePositions[n1.index()] = swapTmp;
          c0.setInfo(n0);
          cXchg.setInfo(n1);
          // Records whether either swapped node had out-edges or in-edges.
          outEdgeSwap |= !(n0.outDegree() <= 0 && n1.outDegree() <= 0);
          inEdgeSwap |= !(n0.inDegree() <= 0 && n1.inDegree() <= 0);
          // After n0 moves right and n1 left, the edge lists at both are rotated back into the
          // upward order; a null order skips that direction.
          reorderNodeEdges(n0, processInEdges ? this.upwardInEdgeOrder : null, processOutEdges ? this.upwardOutEdgeOrder : null, true);
          reorderNodeEdges(n1, processInEdges ? this.upwardInEdgeOrder : null, processOutEdges ? this.upwardOutEdgeOrder : null, false);
        } else {
          // Equal pair counts are settled by same-layer edges: crossingDelta adds +1 per
          // same-layer partner to the right and -1 per partner to the left. For example n0 with
          // one partner on its right (+1) and n1 with one on its left (-1) are swapped, since -1 <
          // 1. With both directions enabled an exact tie swaps as well.
          int c00 = crossingDelta(n0, n1, true, true, nodePositions);
          int c11 = crossingDelta(n1, n0, true, true, nodePositions);
          if (c11 < c00 || (c11 == c00 && processInEdges && processOutEdges)) {
            int swapTmp = nodePositions[n0.index()];
            nodePositions[n0.index()] = nodePositions[n1.index()];
            nodePositions[n1.index()] = swapTmp;
            c0.setInfo(n0);
            cXchg.setInfo(n1);
            outEdgeSwap |= !(n0.outDegree() <= 0 && n1.outDegree() <= 0);
            inEdgeSwap |= !(n0.inDegree() <= 0 && n1.inDegree() <= 0);
            reorderNodeEdges(n0, processInEdges ? this.upwardInEdgeOrder : null, processOutEdges ? this.upwardOutEdgeOrder : null, true);
            reorderNodeEdges(n1, processInEdges ? this.upwardInEdgeOrder : null, processOutEdges ? this.upwardOutEdgeOrder : null, false);
          }
        }
      }
      nodePos++;
    }
    return (byte) ((swapHappened ? SWAPPED_FLAG : 0) | (inEdgeSwap ? IN_FLAG : 0) | (outEdgeSwap ? OUT_FLAG : 0));
  }

  /**
   * Same as transposeForward walking right to left; after a swap the node that moved left sits in
   * the cell compared next, so it can keep moving towards the start.
   */
  private byte transposeBackward(YList layer, boolean processInEdges, boolean processOutEdges, int[] nodePositions) {
    boolean swapHappened = false;
    boolean outEdgeSwap = false;
    boolean inEdgeSwap = false;
    ListCell c1 = layer.lastCell();
    int nodePos = layer.size() - 2;
    while (nodePos >= 0) {
      ListCell cXchg = c1;
      c1 = c1.pred();
      Node n0 = (Node) c1.getInfo();
      Node n1 = (Node) cXchg.getInfo();
      if (this.swimLaneIndices != null) {
        int s0 = this.swimLaneIndices[n0.index()];
        int s1 = this.swimLaneIndices[n1.index()];
        if (s0 >= 0 && s1 >= 0 && s0 != s1) {
          nodePos--;
          continue;
        }
      }
      int deltaIn = 0;
      int deltaOut = 0;
      if (processInEdges) {
        deltaIn += inEdgePairDelta(n0, n1, nodePositions);
        if (processOutEdges || deltaIn > 0) {
          deltaOut += inEdgePairDelta(n1, n0, nodePositions);
        }
      }
      if (processOutEdges) {
        deltaIn += outEdgePairDelta(n0, n1, nodePositions);
        if (processInEdges || deltaIn > 0) {
          deltaOut += outEdgePairDelta(n1, n0, nodePositions);
        }
      }
      if (deltaIn >= deltaOut) {
        if (deltaIn > deltaOut) {
          swapHappened = true;
          int swapTmp = nodePositions[n0.index()];
          nodePositions[n0.index()] = nodePositions[n1.index()];
          nodePositions[n1.index()] = swapTmp;
          cXchg.setInfo(n0);
          c1.setInfo(n1);
          outEdgeSwap |= !(n0.outDegree() <= 0 && n1.outDegree() <= 0);
          inEdgeSwap |= !(n0.inDegree() <= 0 && n1.inDegree() <= 0);
          reorderNodeEdges(n0, processInEdges ? this.upwardInEdgeOrder : null, processOutEdges ? this.upwardOutEdgeOrder : null, true);
          reorderNodeEdges(n1, processInEdges ? this.upwardInEdgeOrder : null, processOutEdges ? this.upwardOutEdgeOrder : null, false);
        } else {
          int c00 = crossingDelta(n0, n1, true, true, nodePositions);
          int c11 = crossingDelta(n1, n0, true, true, nodePositions);
          if (c11 < c00 || (c11 == c00 && processInEdges && processOutEdges)) {
            int swapTmp = nodePositions[n0.index()];
            nodePositions[n0.index()] = nodePositions[n1.index()];
            nodePositions[n1.index()] = swapTmp;
            cXchg.setInfo(n0);
            c1.setInfo(n1);
            outEdgeSwap |= !(n0.outDegree() <= 0 && n1.outDegree() <= 0);
            inEdgeSwap |= !(n0.inDegree() <= 0 && n1.inDegree() <= 0);
            reorderNodeEdges(n0, processInEdges ? this.upwardInEdgeOrder : null, processOutEdges ? this.upwardOutEdgeOrder : null, true);
            reorderNodeEdges(n1, processInEdges ? this.upwardInEdgeOrder : null, processOutEdges ? this.upwardOutEdgeOrder : null, false);
          }
        }
      }
      nodePos--;
    }
    return (byte) ((swapHappened ? SWAPPED_FLAG : 0) | (inEdgeSwap ? IN_FLAG : 0) | (outEdgeSwap ? OUT_FLAG : 0));
  }

  /**
   * Rotates the node's in- or out-edge list until the comparator ranks its first edge no later
   * than its last: shifting forward moves the last edge to the front, otherwise the first edge to
   * the back. Each move keeps the edge's place in the other end node's list by anchoring it to its
   * neighbour there, the next one if present and else the previous one with the opposite placement
   * flag. A null order or at most one edge leaves that side alone.
   */
  private void reorderNodeEdges(Node node, Comparator inEdgeOrder, Comparator outEdgeOrder, boolean shiftForward) {
    if (shiftForward) {
      if (inEdgeOrder != null && node.inDegree() > 1) {
        Edge f = node.firstInEdge();
        for (Edge l = node.lastInEdge(); inEdgeOrder.compare(f, l) > 0; l = node.lastInEdge()) {
          if (l.nextOutEdge() != null) {
            this.layoutGraph.changeEdge(l, l.nextOutEdge(), f, 1, 1);
          } else {
            this.layoutGraph.changeEdge(l, l.prevOutEdge(), f, 0, 1);
          }
        }
      }
      if (outEdgeOrder != null && node.outDegree() > 1) {
        Edge f = node.firstOutEdge();
        for (Edge l = node.lastOutEdge(); outEdgeOrder.compare(f, l) > 0; l = node.lastOutEdge()) {
          if (l.nextInEdge() != null) {
            this.layoutGraph.changeEdge(l, f, l.nextInEdge(), 1, 1);
          } else {
            this.layoutGraph.changeEdge(l, f, l.prevInEdge(), 1, 0);
          }
        }
      }
    } else {
      if (inEdgeOrder != null && node.inDegree() > 1) {
        Edge l = node.lastInEdge();
        for (Edge f = node.firstInEdge(); inEdgeOrder.compare(f, l) > 0; f = node.firstInEdge()) {
          if (f.nextOutEdge() != null) {
            this.layoutGraph.changeEdge(f, f.nextOutEdge(), l, 1, 0);
          } else {
            this.layoutGraph.changeEdge(f, f.prevOutEdge(), l, 0, 0);
          }
        }
      }
      if (outEdgeOrder != null && node.outDegree() > 1) {
        Edge l = node.lastOutEdge();
        for (Edge f = node.firstOutEdge(); outEdgeOrder.compare(f, l) > 0; f = node.firstOutEdge()) {
          if (f.nextInEdge() != null) {
            this.layoutGraph.changeEdge(f, l, f.nextInEdge(), 0, 1);
          } else {
            this.layoutGraph.changeEdge(f, l, f.prevInEdge(), 0, 0);
          }
        }
      }
    }
  }

  /**
   * Crossings among both the in- and out-edges of the two nodes with node1 placed left of node2.
   */
  private int pairSwapDelta(Node node1, Node node2, int[] nodePositions) {
    return inEdgePairDelta(node1, node2, nodePositions) + outEdgePairDelta(node1, node2, nodePositions);
  }

  /**
   * Signed same-layer balance of node1, ignoring node2: positive when more of its same-layer
   * partners lie to its right.
   */
  private int crossingDelta(Node node1, Node node2, boolean countInEdges, boolean countOutEdges, int[] nodePositions) {
    int crossingDiff = 0;
    if (countInEdges) {
      crossingDiff = inEdgeDelta(node1, node2, nodePositions);
    }
    if (countOutEdges) {
      crossingDiff += outEdgeDelta(node1, node2, nodePositions);
    }
    return crossingDiff;
  }

  /**
   * For each in-edge from a same-layer dummy, finds the partner node through the dummy's other
   * out-edge and adds the sign of its offset from node1; a partner equal to node2 is skipped and
   * one at the same position adds 0.
   */
  private int inEdgeDelta(Node node1, Node node2, int[] nodePositions) {
    int crossingDiff = 0;
    int nPos = nodePositions[node1.index()];
    for (Edge e0 = node1.firstInEdge(); e0 != null; e0 = e0.nextInEdge()) {
      if (this.layerIndices[e0.source().index()] < 0) {
        Node srcTarget;
        Node srcNode = ((srcTarget = (e0.nextOutEdge() == null ? e0.prevOutEdge().target() : e0.nextOutEdge().target())) == node2 ? null : srcTarget);
        if (srcNode != null) {
          int delta = nodePositions[srcNode.index()] - nPos;
          crossingDiff += (delta > 0 ? 1 : (delta < 0 ? -1 : 0));
        }
      }
    }
    return crossingDiff;
  }

  /**
   * Same for out-edges into same-layer dummies, reaching the partner through the dummy's other
   * in-edge.
   */
  private int outEdgeDelta(Node node1, Node node2, int[] nodePositions) {
    int crossingDiff = 0;
    int nPos = nodePositions[node1.index()];
    for (Edge e0 = node1.firstOutEdge(); e0 != null; e0 = e0.nextOutEdge()) {
      if (this.layerIndices[e0.target().index()] < 0) {
        Node trgSource;
        Node trgNode = ((trgSource = (e0.nextInEdge() == null ? e0.prevInEdge().source() : e0.nextInEdge().source())) == node2 ? null : trgSource);
        if (trgNode != null) {
          int delta = nodePositions[trgNode.index()] - nPos;
          crossingDiff += (delta > 0 ? 1 : (delta < 0 ? -1 : 0));
        }
      }
    }
    return crossingDiff;
  }

  /**
   * Counts crossings among the out-edges of node1 and node2 with node1 placed left of node2 by
   * merging both out-edge lists, which must already be in left-to-right order. Whenever node2's
   * current edge lies left of node1's, leftSkip grows; each edge of node1 then crosses the
   * leftSkip edges passed so far. For example targets 2 and 5 for node1 and 1 and 3 for node2 give
   * leftSkip 1, +1 at target 2, leftSkip 2, then +2 for target 5: 3 crossings.
   */
  private int outEdgePairDelta(Node node1, Node node2, int[] nodePositions) {
    Edge e0 = node1.firstOutEdge();
    Edge e1 = node2.firstOutEdge();
    int leftSkip = 0;
    int crossingDiff = 0;
    while (e0 != null && e1 != null) {
      boolean isLeftSide = true;
      Edge f0;
      // An edge into a same-layer dummy is placed by where its partner node lies; an edge whose
      // partner is node2 is skipped without counting.
      if (this.layerIndices[e0.target().index()] < 0) {
        Node s0;
        if ((s0 = (f0 = e0.nextInEdge() == null ? e0.prevInEdge() : e0.nextInEdge()).source()) == node2) {
          e0 = e0.nextOutEdge();
          continue;
        }
        boolean s0IsLeft = (nodePositions[s0.index()] < nodePositions[node1.index()]);
        Edge f1;
        if (this.layerIndices[e1.target().index()] < 0) {
          Node s1;
          if ((s1 = (f1 = e1.nextInEdge() == null ? e1.prevInEdge() : e1.nextInEdge()).source()) == node1) {
            e1 = e1.nextOutEdge();
            continue;
          }
          // When both partners lie on the same side of their own nodes the edges are ordered by
          // partner positions; otherwise node1's edge goes left exactly when its own partner lies
          // left of node1.
          if ((nodePositions[s1.index()] < nodePositions[node2.index()]) == s0IsLeft) {
            int delta = nodePositions[s0.index()] - nodePositions[s1.index()];
            // Same partner node: a smaller side code, or with equal sides a smaller positive rank,
            // on node1's partner edge puts node1's edge to the right; an unset side leaves it on
            // the left.
            if (delta == 0) {
              int i0;
              byte side = this.outEdgeTypes[i0 = f0.index()];
              int i1;
              byte side1 = this.outEdgeTypes[i1 = f1.index()];
              if (side == UNSET_SIDE || side1 == UNSET_SIDE) {
              } else if (side < side1) {
                isLeftSide = false;
              } else {
                if (side == side1) {
                  int rank0 = this.outEdgeRanks[i0];
                  int rank1 = this.outEdgeRanks[i1];
                  if (rank0 != 0 && rank1 != 0 && rank0 < rank1) {
                    isLeftSide = false;
                  }
                }
              }
            } else {
              isLeftSide = delta > 0;
            }
          } else {
            isLeftSide = s0IsLeft;
          }
        } else {
          isLeftSide = s0IsLeft;
        }
      } else if (this.layerIndices[e1.target().index()] < 0) {
        Node s1;
        if ((s1 = (e1.nextInEdge() == null ? e1.prevInEdge().source() : e1.nextInEdge().source())) == node1) {
          e1 = e1.nextOutEdge();
          continue;
        }
        // node1's ordinary edge goes left when node2's same-layer partner lies at or right of
        // node1.
        isLeftSide = nodePositions[s1.index()] >= nodePositions[node1.index()];
      } else {
        int pos0 = nodePositions[e0.target().index()];
        int pos1 = nodePositions[e1.target().index()];
        // Two edges into the same target are ordered by their side codes at that target, then by
        // positive ranks; a larger code or rank on node1's edge puts it to the right.
        if (pos0 == pos1) {
          int i0;
          byte side = this.inEdgeTypes[i0 = e0.index()];
          int i1;
          byte side1 = this.inEdgeTypes[i1 = e1.index()];
          if (side == UNSET_SIDE || side1 == UNSET_SIDE) {
          } else if (side > side1) {
            isLeftSide = false;
          } else {
            if (side == side1) {
              int rank0 = this.inEdgeRanks[i0];
              int rank1 = this.inEdgeRanks[i1];
              if (rank0 != 0 && rank1 != 0 && rank0 > rank1) {
                isLeftSide = false;
              }
            }
          }
        } else {
          isLeftSide = pos0 < pos1;
        }
      }
      if (isLeftSide) {
        crossingDiff += leftSkip;
        e0 = e0.nextOutEdge();
      } else {
        leftSkip++;
        e1 = e1.nextOutEdge();
      }
    }
    // Once node2's list is used up, each remaining edge of node1 crosses all leftSkip edges,
    // except an edge into a dummy whose partner is node2. If node1's list ends first, node2's
    // remaining edges lie to the right and add nothing.
    if (leftSkip > 0) {
      while (e0 != null) {
        if (this.layerIndices[e0.target().index()] < 0) {
          if ((e0.nextInEdge() == null ? e0.prevInEdge().source() : e0.nextInEdge().source()) != node2) {
            crossingDiff += leftSkip;
          }
        } else {
          crossingDiff += leftSkip;
        }
        e0 = e0.nextOutEdge();
      }
    }
    return crossingDiff;
  }

  /**
   * Mirror of outEdgePairDelta over in-edges and source positions; for two edges from one source
   * the source-side codes and ranks decide.
   */
  private int inEdgePairDelta(Node node1, Node node2, int[] nodePositions) {
    Edge e0 = node1.firstInEdge();
    Edge e1 = node2.firstInEdge();
    int leftSkip = 0;
    int crossingDiff = 0;
    while (e0 != null && e1 != null) {
      boolean isLeftSide = true;
      Edge f0;
      if (this.layerIndices[e0.source().index()] < 0) {
        Node s0;
        if ((s0 = (f0 = e0.nextOutEdge() == null ? e0.prevOutEdge() : e0.nextOutEdge()).target()) == node2) {
          e0 = e0.nextInEdge();
          continue;
        }
        boolean s0IsLeft = (nodePositions[s0.index()] < nodePositions[node1.index()]);
        Edge f1;
        if (this.layerIndices[e1.source().index()] < 0) {
          Node s1;
          if ((s1 = (f1 = e1.nextOutEdge() == null ? e1.prevOutEdge() : e1.nextOutEdge()).target()) == node1) {
            e1 = e1.nextInEdge();
            continue;
          }
          if ((nodePositions[s1.index()] < nodePositions[node2.index()]) == s0IsLeft) {
            int delta = nodePositions[s0.index()] - nodePositions[s1.index()];
            if (delta == 0) {
              int i0;
              byte side = this.inEdgeTypes[i0 = f0.index()];
              int i1;
              byte side1 = this.inEdgeTypes[i1 = f1.index()];
              if (side == UNSET_SIDE || side1 == UNSET_SIDE) {
              } else if (side < side1) {
                isLeftSide = false;
              } else {
                if (side == side1) {
                  int rank0 = this.inEdgeRanks[i0];
                  int rank1 = this.inEdgeRanks[i1];
                  if (rank0 != 0 && rank1 != 0 && rank0 < rank1) {
                    isLeftSide = false;
                  }
                }
              }
            } else {
              isLeftSide = delta > 0;
            }
          } else {
            isLeftSide = s0IsLeft;
          }
        } else {
          isLeftSide = s0IsLeft;
        }
      } else if (this.layerIndices[e1.source().index()] < 0) {
        Node s1;
        if ((s1 = (e1.nextOutEdge() == null ? e1.prevOutEdge() : e1.nextOutEdge()).target()) == node1) {
          e1 = e1.nextInEdge();
          continue;
        }
        isLeftSide = nodePositions[s1.index()] >= nodePositions[node1.index()];
      } else {
        int pos0 = nodePositions[e0.source().index()];
        int pos1 = nodePositions[e1.source().index()];
        if (pos0 == pos1) {
          int i0;
          byte side = this.outEdgeTypes[i0 = e0.index()];
          int i1;
          byte side1 = this.outEdgeTypes[i1 = e1.index()];
          if (side == UNSET_SIDE || side1 == UNSET_SIDE) {
          } else if (side > side1) {
            isLeftSide = false;
          } else {
            if (side == side1) {
              int rank0 = this.outEdgeRanks[i0];
              int rank1 = this.outEdgeRanks[i1];
              if (rank0 != 0 && rank1 != 0 && rank0 > rank1) {
                isLeftSide = false;
              }
            }
          }
        } else {
          isLeftSide = pos0 < pos1;
        }
      }
      if (isLeftSide) {
        crossingDiff += leftSkip;
        e0 = e0.nextInEdge();
      } else {
        leftSkip++;
        e1 = e1.nextInEdge();
      }
    }
    if (leftSkip > 0) {
      while (e0 != null) {
        if (this.layerIndices[e0.source().index()] < 0) {
          if ((e0.nextOutEdge() == null ? e0.prevOutEdge() : e0.nextOutEdge()).target() != node2) {
            crossingDiff += leftSkip;
          }
        } else {
          crossingDiff += leftSkip;
        }
        e0 = e0.nextInEdge();
      }
    }
    return crossingDiff;
  }

  /**
   * If any step throws, for example an abort raised by AlgorithmAbortedException.check, the
   * finally block still removes the dummies and clears the fields, but the write-back after it
   * does not run, so the layers keep their incoming order.
   */
  public void sequenceNodeLayers(LayoutGraph graph, Layers layers, LayoutDataProvider dataProvider, ItemFactory itemFactory) {
    this.layerLists = new YList[layers.size()];
    int maxDegree = 0;
    List dummyList = new ArrayList();
    int reverseDummyCnt = 0;
    NodeCursor nc;
    for (nc = graph.nodes(); nc.ok(); nc.next()) {
      // Each same-layer edge is counted at both its end nodes, so half the sum is the number of
      // dummies created below; for example two such edges sum to 4 and reserve 2 extra slots in
      // the two index tables.
      reverseDummyCnt += (dataProvider.getNodeData(nc.node())).sameLayerEdgeCount();
    }
    this.layerIndices = new int[graph.N() + reverseDummyCnt / 2];
    this.nodePositions = new int[graph.N() + reverseDummyCnt / 2];
    for (int i = 0; i < layers.size(); i++) {
      this.layerLists[i] = new YList();
      int position = 0;
      for (ListCell lc = layers.getLayer(i).getList().firstCell(); lc != null; lc = lc.succ()) {
        Node n0 = (Node) lc.getInfo();
        NodeData nData = dataProvider.getNodeData(n0);
        if (nData.sameLayerEdgeCount() > 0) {
          for (ListCell lc2 = nData.getFirstSameLayerEdgeCell(); lc2 != null; lc2 = lc2.succ()) {
            Edge e = (Edge) lc2.getInfo();
            EdgeData eData = dataProvider.getEdgeData(e);
            // Only the source end creates the dummy, so a same-layer edge gets one dummy, not two.
            if (e.source() == n0) {
              // same-layer edges are routed over a temporary dummy node marked by a negative layer index
              Node reverseDummy;
              int maxDummyDegree = 0;
              dummyList.add(reverseDummy = graph.createNode());
              // An upper same-layer edge gets a dummy with edges out to both end nodes, a lower
              // one a dummy with edges in from both; the dummy is not added to any layer list.
              if (eData.isUpperSameLayerEdge()) {
                itemFactory.createReverseDummyEdge(reverseDummy, n0, e, false, true);
                itemFactory.createDummyEdge(reverseDummy, e.target(), e, false, true);
                maxDummyDegree = Math.max(maxDegree, e.target().inDegree());
              } else {
                itemFactory.createDummyEdge(n0, reverseDummy, e, true, false);
                itemFactory.createReverseDummyEdge(e.target(), reverseDummy, e, true, false);
                maxDummyDegree = Math.max(maxDegree, e.target().outDegree());
              }
              maxDegree = Math.max(2, maxDummyDegree);
              // Position -1 and a negative layer index mark the dummy for the crossing and weight
              // code.
              this.nodePositions[reverseDummy.index()] = -1;
              this.layerIndices[reverseDummy.index()] = -(i + 1);
            }
          }
        }
        // The largest degree sizes medianBuffer below.
        maxDegree = Math.max(maxDegree, Math.max(n0.inDegree(), n0.outDegree()));
        this.layerLists[i].addLast(n0);
        this.nodePositions[n0.index()] = position;
        this.layerIndices[n0.index()] = i;
        position++;
      }
    }
    this.leftScratchList = new YList();
    this.rightScratchList = new YList();
    this.leftCrossingList = new YList();
    this.rightCrossingList = new YList();
    // These buffers are sized after the dummies exist, so dummy indices fit in them.
    this.nodeBuffer = new Node[graph.nodeCount()];
    this.nodeWeights = new float[graph.nodeCount()];
    this.edgeCells = new ListCell[graph.E()];
    YList cellPool = new YList();
    // Creates one cell per edge by adding it to a pool and popping it again; the cell object is
    // kept detached with null info, ready for countLayerCrossings to link in.
    for (int j = graph.E() - 1; j >= 0; j--) {
      this.edgeCells[j] = cellPool.addFirst(null);
      cellPool.pop();
    }
    this.medianBuffer = new float[maxDegree + 2];
    this.nodeKeyComparator = new NodeKeyComparator(this.nodeWeights);
    // With lanes in use, each layer is first sorted by lane so the working order starts out
    // grouped.
    if (assignSwimLanes(graph, this.layerLists, dataProvider)) {
      this.swimLaneComparator = new SequencingComparators.SwimLaneComparator(this.swimLaneIndices);
      for (int j = 0; j < this.layerLists.length; j++) {
        sortLayer(this.layerLists[j], this.nodePositions, this.swimLaneComparator);
      }
    }
    this.layoutGraph = graph;
    try {
      // From here on the edge tables and comparators exist; every sweep and count below depends on
      // them.
      SequencingComparators graphContext = createSequencingContext(graph, layers, dataProvider, this.nodePositions, this.layerIndices);
      this.downwardInEdgeOrder = graphContext.createDownwardOrder(false);
      this.downwardOutEdgeOrder = graphContext.createDownwardOrder(true);
      this.upwardOutEdgeOrder = graphContext.createUpwardOrder(true);
      this.upwardInEdgeOrder = graphContext.createUpwardOrder(false);
      // Crossing counts use the downward orders.
      this.currentInEdgeOrder = this.downwardInEdgeOrder;
      this.currentOutEdgeOrder = this.downwardOutEdgeOrder;
      long endTime = System.currentTimeMillis() + getMaximalDuration();
      // A fixed seed makes the random choices repeat from run to run.
      YRandom random = new YRandom(666L);
      // The first DFS keeps the existing edge order and positions.
      reorderByDfs(graph, this.layerLists, this.nodePositions, null);
      int[] currentBestPositions = new int[this.nodePositions.length];
      // The first sweep sequence sets the baseline the restarts must beat.
      int bestInvCnt = runRandomSweeps(random);
      copyArray(this.nodePositions, currentBestPositions);
      if (System.currentTimeMillis() < endTime && bestInvCnt > 0) {
        int failedRandSwps = 0;
        while (failedRandSwps < this.randomizationRounds && bestInvCnt > 0 && System.currentTimeMillis() < endTime) {
          // Within each group of four rounds, rounds 0 and 1 restart from a DFS over shuffled
          // edges and rounds 2 and 3 from random node keys; for example round 5 has (5 & 3) = 1
          // and uses the DFS.
          if ((failedRandSwps & 0x03) < 2) {
            reorderByDfs(graph, this.layerLists, this.nodePositions, random);
          } else {
            if (this.swimLaneIndices == null) {
              for (int k = 0; k < this.nodeWeights.length; k++) {
                this.nodeWeights[k] = random.nextFloat();
              }
            } else {
              // With lanes, a laned node's key falls in [2(l + 1), 2(l + 1) + 1) and a lane-less
              // node's anywhere in [0, 2(max + 1)); for example with lanes 0 to 2, lane 1 gives
              // keys from 4 to 5 and a free node from 0 to 6.
              for (int k = 0; k < this.nodeWeights.length; k++) {
                int si = this.swimLaneIndices[k];
                if (si < 0) {
                  this.nodeWeights[k] = (this.maxSwimLaneIndex + 1) * random.nextFloat() * 2.0F;
                } else {
                  this.nodeWeights[k] = (si + 1) * 2 + random.nextFloat();
                }
              }
            }
            for (int j = 0; j < this.layerLists.length; j++) {
              sortLayer(this.layerLists[j], this.nodePositions, this.nodeKeyComparator);
            }
          }
          // A round replaces the best only when strictly lower; the layer lists keep the trial
          // order until restoreBestPositions.
          int trialInvCnt = runRandomSweeps(random);
          if (trialInvCnt < bestInvCnt) {
            copyArray(this.nodePositions, currentBestPositions);
            bestInvCnt = trialInvCnt;
          }
          failedRandSwps++;
        }
        // The last round may have left a worse order, so the best positions are put back into the
        // layer lists.
        restoreBestPositions(currentBestPositions);
      }
      if (this.transpositionEnabled) {
        // One last transposition over the chosen order.
        sweepAllLayers(this.nodePositions);
      }
    } finally {
      // Sorts each layer by lane once more before the order is written back.
      if (this.swimLaneComparator != null) {
        for (int j = 0; j < this.layerLists.length; j++) {
          sortLayer(this.layerLists[j], this.nodePositions, this.swimLaneComparator);
        }
      }
      // Removes the dummies even when sequencing fails, so the caller's graph gets its node set
      // back.
      for (int k = 0; k < dummyList.size(); k++) {
        graph.removeNode((Node) dummyList.get(k));
      }
      dummyList = null;
      // Releases the per-call buffers and comparators; layerLists stays for the write-back below.
      this.nodePositions = null;
      this.leftCrossingList = null;
      this.rightCrossingList = null;
      this.leftScratchList = null;
      this.rightScratchList = null;
      this.nodeWeights = null;
      this.edgeCells = null;
      this.medianBuffer = null;
      this.nodeBuffer = null;
      this.outEdgeTypes = null;
      this.inEdgeTypes = null;
      this.nodeKeyComparator = null;
      this.outEdgeRanks = null;
      this.inEdgeRanks = null;
      this.downwardInEdgeOrder = null;
      this.downwardOutEdgeOrder = null;
      this.upwardOutEdgeOrder = null;
      this.upwardInEdgeOrder = null;
      this.currentInEdgeOrder = null;
      this.currentOutEdgeOrder = null;
      this.swimLaneComparator = null;
      this.swimLaneIndices = null;
    }
    // Copies each working list into its layer as the final node order.
    if (this.layerLists != null) {
      for (int i = 0; i < layers.size(); i++) {
        layers.getLayer(i).setNodeOrder(this.layerLists[i]);
      }
    }
    this.layerLists = null;
  }

  /**
   * Reads each layered node's lane from its descriptor and keeps the table only when some node has
   * a lane index above 0, so a graph with all nodes in lane 0 runs without lane handling. Nodes
   * without a descriptor, including the dummies, which sit in no layer, keep -1. When lanes are
   * not used the fields are cleared.
   */
  boolean assignSwimLanes(Graph graph, YList[] layerLists, LayoutDataProvider dataProvider) {
    int[] swimLaneIndices = new int[graph.N()];
    for (int i = 0; i < swimLaneIndices.length; i++) {
      swimLaneIndices[i] = -1;
    }
    int lanedNodeCount = 0;
    int maxSwimLaneIndex = -1;
    for (int j = 0; j < layerLists.length; j++) {
      for (ListCell lc = layerLists[j].firstCell(); lc != null; lc = lc.succ()) {
        Node v = (Node) lc.getInfo();
        SwimLaneDescriptor swimLaneDescriptor = (dataProvider.getNodeData(v)).getSwimLaneDescriptor();
        if (swimLaneDescriptor != null) {
          lanedNodeCount++;
          int sl = swimLaneDescriptor.getComputedLaneIndex();
          swimLaneIndices[v.index()] = sl;
          maxSwimLaneIndex = Math.max(maxSwimLaneIndex, sl);
        }
      }
    }
    if (lanedNodeCount > 0 && maxSwimLaneIndex > 0) {
      this.swimLaneIndices = swimLaneIndices;
      this.maxSwimLaneIndex = maxSwimLaneIndex;
      return true;
    }
    this.swimLaneIndices = null;
    this.maxSwimLaneIndex = -1;
    return false;
  }

  // Reorders every layer in the order in which an undirected DFS visits its nodes.
  void reorderByDfs(Graph graph, final YList[] layerLists, final int[] nodePositions, YRandom random) {
    Node startNode = null;
    final ListCell[] nodeCells = new ListCell[graph.N()];
    // Local 1-based layer table: 0 marks a node outside every layer, such as a dummy, which the
    // visit below skips while still traversing through it.
    final int[] layerIndices = new int[graph.N()];
    for (int i = 0; i < layerLists.length; i++) {
      YList layer = layerLists[i];
      // The DFS starts from the first node of the top layer list.
      if (startNode == null) {
        startNode = (Node) layer.first();
      }
      ListCell lc;
      for (lc = layer.firstCell(); lc != null; lc = lc.succ()) {
        Node tmp = (Node) lc.getInfo();
        nodeCells[tmp.index()] = lc;
        layerIndices[tmp.index()] = i + 1;
      }
    }
    // For a restart the edge lists are shuffled and positions cleared; positions are reassigned
    // after the visit.
    if (random != null) {
      shuffleEdges(graph, random);
      Arrays.fill(nodePositions, 0);
    }
    // Edges are then sorted by comparators over the side tables, which sets the order in which the
    // DFS follows them.
    graph.sortEdges(new SequencingComparators.EdgeTypeComparator(this.inEdgeTypes), new SequencingComparators.EdgeTypeComparator(this.outEdgeTypes));
    Dfs dfs = new Dfs() {
      // Moving each visited node's cell to the end of its layer leaves the layer in visiting
      // order.
      public void preVisit(Node node, int distance) {
        ListCell cell = nodeCells[node.index()];
        int index = layerIndices[node.index()] - 1;
        if (index >= 0) {
          YList curLayer = layerLists[index];
          curLayer.removeCell(cell);
          curLayer.addLastCell(cell);
        }
      }
    };
    // Undirected traversal in look-further mode, so the DFS also goes on from nodes it did not
    // reach from the start node.
    dfs.setDirectedMode(false);
    dfs.setLookFurtherMode(true);
    dfs.start(graph, startNode);
    // The lane sort also writes positions; Arrays.sort on objects is stable, so the DFS order
    // holds within each lane.
    if (this.swimLaneComparator != null) {
      for (int j = 0; j < layerLists.length; j++) {
        sortLayer(layerLists[j], nodePositions, this.swimLaneComparator);
      }
    } else {
      for (int j = 0; j < layerLists.length; j++) {
        assignPositions(layerLists[j], nodePositions);
      }
    }
  }

  // Alternates downward and upward sweeps until results get worse twice or stay equal six times;
  // returns the smallest crossing count found.
  private int runRandomSweeps(YRandom random) {
    // Lets a caller abort between sweep sequences.
    AlgorithmAbortedException.check();
    boolean newBestFound = false;
    int newInvCnt = Integer.MAX_VALUE;
    int bestInvCnt = Integer.MAX_VALUE;
    int saveNodePositions[] = new int[this.nodePositions.length];
    boolean dir = random.nextBoolean();
    int samePositionCutoFrequency = 6;
    int sameCost = 0;
    int worseCost = 0;
    // The counters are not reset on improvement. For example counts 10, 8, 9, 8, 12 give best 8,
    // two worse results (9 and 12) and one equal, so the loop stops after the fifth sweep.
    while (worseCost < 2 && sameCost < samePositionCutoFrequency && bestInvCnt > 0) {
      newInvCnt = sweepAndCount(dir);
      if (newInvCnt < bestInvCnt) {
        bestInvCnt = newInvCnt;
        newBestFound = true;
        copyArray(this.nodePositions, saveNodePositions);
      } else if (newInvCnt > bestInvCnt) {
        worseCost++;
      } else {
        sameCost++;
      }
      dir = !dir;
    }
    // Rolls back to the saved order only when the last sweep ended worse than the best; in the
    // example above the order after the second sweep comes back. An equal last result keeps the
    // current order, which has the same count.
    if (newBestFound && newInvCnt > bestInvCnt) {
      restoreBestPositions(saveNodePositions);
    }
    return bestInvCnt;
  }

  /**
   * Sorts the in- and out-edge lists of the nodes in one layer; a null order leaves that side as
   * is.
   */
  private void sortNodeEdges(YList layer, Comparator inOrder, Comparator outOrder) {
    if (inOrder != null || outOrder != null) {
      for (ListCell lc = layer.firstCell(); lc != null; lc = lc.succ()) {
        Node tmp = (Node) lc.getInfo();
        if (inOrder != null) {
          tmp.sortInEdges(inOrder);
        }
        if (outOrder != null) {
          tmp.sortOutEdges(outOrder);
        }
      }
    }
  }

  private void sortGraphEdges(Graph graph, Comparator inOrder, Comparator outOrder) {
    if (inOrder != null || outOrder != null) {
      graph.sortEdges(inOrder, outOrder);
    }
  }

  /**
   * Downward, each layer from the second on is reordered by the one above; upward, each from the
   * second-to-last up by the one below. The count afterwards is the sweep's score.
   */
  private int sweepAndCount(boolean downward) {
    if (downward) {
      for (int i = 1; i < this.layerLists.length; i++) {
        sweepDownward(this.layerLists, i, this.nodePositions, this.downwardInEdgeOrder, this.downwardOutEdgeOrder);
      }
    } else {
      for (int i = this.layerLists.length - 2; i >= 0; i--) {
        sweepUpward(this.layerLists, i, this.nodePositions, this.downwardInEdgeOrder, this.downwardOutEdgeOrder);
      }
    }
    if (this.transpositionEnabled) {
      sweepAllLayers(this.nodePositions);
    }
    return countAllCrossings();
  }

  /**
   * Reorders one layer by its upper neighbours, weighing each node through its in-edges.
   */
  void sweepDownward(YList[] layerLists, int layerIdx, int[] nodePositions, Comparator inOrder, Comparator outOrder) {
    YList topLayer = layerLists[layerIdx - 1];
    YList layer = layerLists[layerIdx];
    int topLayerSize = topLayer.size();
    int layerSize = layer.size();
    for (ListCell pc = layer.firstCell(); pc != null; pc = pc.succ()) {
      Node n = (Node) pc.getInfo();
      int nodeIdx = n.index();
      switch (this.weightHeuristic) {
        case BARYCENTER_HEURISTIC:
          this.nodeWeights[nodeIdx] = barycenterPosition(n, layerSize, false, topLayerSize, nodePositions);
          break;
        case MEDIAN_HEURISTIC:
          this.nodeWeights[nodeIdx] = medianPosition(n, layerSize, false, topLayerSize, nodePositions);
          break;
      }
      // Adds a tiny bias from the current position so nearly equal weights keep their order; for
      // example with an upper layer of 5 nodes, position 3 adds 3 / (5 * 200) = 0.003.
      this.nodeWeights[nodeIdx] = this.nodeWeights[nodeIdx] + nodePositions[nodeIdx] / (topLayerSize * 200.0F);
      if (this.swimLaneIndices != null) {
        int swl = this.swimLaneIndices[nodeIdx];
        if (swl < 0) {
          float weight = this.nodeWeights[nodeIdx];
          // Lane-less nodes are spread over the whole lane range and laned nodes shifted into
          // bands of 2(size + 1) per lane; for example with an upper layer of 4 nodes, lane 0 adds
          // 10 and lane 1 adds 20.
          weight = 2.0F * weight * (this.maxSwimLaneIndex + 1);
          this.nodeWeights[nodeIdx] = weight;
        } else {
          this.nodeWeights[nodeIdx] = this.nodeWeights[nodeIdx] + (((topLayerSize + 1) * 2) * (swl + 1));
        }
      }
    }
    // Sorting by the fresh keys rewrites the layer and its positions.
    sortLayer(layer, nodePositions, this.nodeKeyComparator);
    if (this.transpositionEnabled) {
      // Transposition here looks at in-edges only, which need the upward in-order; afterwards the
      // upper layer's out-edge lists go back to the downward order.
      sortNodeEdges(layer, this.upwardInEdgeOrder, null);
      sweepLayer(layerIdx, layer, true, false, nodePositions);
      sortNodeEdges(topLayer, null, this.downwardOutEdgeOrder);
    }
  }

  /**
   * Mirror of sweepDownward, weighing each node by its lower neighbours and transposing on
   * out-edges.
   */
  void sweepUpward(YList[] layerLists, int layerIdx, int[] nodePositions, Comparator inOrder, Comparator outOrder) {
    YList bottomLayer = layerLists[layerIdx + 1];
    YList layer = layerLists[layerIdx];
    int bottomLayerSize = bottomLayer.size();
    int layerSize = layer.size();
    for (ListCell pc = layer.firstCell(); pc != null; pc = pc.succ()) {
      Node n = (Node) pc.getInfo();
      int nodeIdx = n.index();
      switch (this.weightHeuristic) {
        case BARYCENTER_HEURISTIC:
          this.nodeWeights[nodeIdx] = barycenterPosition(n, layerSize, true, bottomLayerSize, nodePositions);
          break;
        case MEDIAN_HEURISTIC:
          this.nodeWeights[nodeIdx] = medianPosition(n, layerSize, true, bottomLayerSize, nodePositions);
          break;
      }
      this.nodeWeights[nodeIdx] = this.nodeWeights[nodeIdx] + nodePositions[nodeIdx] / (bottomLayerSize * 200.0F);
      if (this.swimLaneIndices != null) {
        int swl = this.swimLaneIndices[nodeIdx];
        if (swl < 0) {
          float weight = this.nodeWeights[nodeIdx];
          weight = 2.0F * weight * (this.maxSwimLaneIndex + 1);
          this.nodeWeights[nodeIdx] = weight;
        } else {
          this.nodeWeights[nodeIdx] = this.nodeWeights[nodeIdx] + (((bottomLayerSize + 1) * 2) * (swl + 1));
        }
      }
    }
    sortLayer(layer, nodePositions, this.nodeKeyComparator);
    if (this.transpositionEnabled) {
      sortNodeEdges(layer, null, this.upwardOutEdgeOrder);
      sweepLayer(layerIdx, layer, false, true, nodePositions);
      sortNodeEdges(bottomLayer, this.downwardInEdgeOrder, null);
    }
  }

  /**
   * Median of the neighbour positions in the adjacent layer, each nudged by 0.3 left or right for
   * its side code and by 0.01 per rank. Downward, an in-edge from a same-layer dummy uses the
   * position of the partner node reached through the dummy's other edge.
   */
  private float medianPosition(Node node, int layerSize, boolean upward, int adjLayerSize, int[] nodePositions) {
    int medianArrSize = 0;
    if (upward) {
      for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        float a = nodePositions[e.target().index()];
        if (this.inEdgeTypes != null) {
          int i;
          switch (this.inEdgeTypes[i = e.index()]) {
            case LEFT_SIDE:
              a -= 0.3F;
              break;
            case RIGHT_SIDE:
              a += 0.3F;
              break;
          }
          a += this.inEdgeRanks[i] * 0.01F;
        }
        this.medianBuffer[medianArrSize] = a;
        medianArrSize++;
      }
    } else {
      for (Edge e = node.firstInEdge(); e != null; e = e.nextInEdge()) {
        int srcIdx;
        if (this.layerIndices[srcIdx = e.source().index()] < 0) {
          Edge f = (e.nextOutEdge() == null ? e.prevOutEdge() : e.nextOutEdge());
          float a = nodePositions[f.target().index()];
          if (this.outEdgeTypes != null) {
            int i;
            switch (this.outEdgeTypes[i = e.index()]) {
              case LEFT_SIDE:
                a -= 0.3F;
                break;
              case RIGHT_SIDE:
                a += 0.3F;
                break;
            }
            a += this.outEdgeRanks[i] * 0.01F;
          }
          this.medianBuffer[medianArrSize] = a;
        } else {
          float a = nodePositions[srcIdx];
          if (this.outEdgeTypes != null) {
            int i;
            switch (this.outEdgeTypes[i = e.index()]) {
              case LEFT_SIDE:
                a -= 0.3F;
                break;
              case RIGHT_SIDE:
                a += 0.3F;
                break;
            }
            a += this.outEdgeRanks[i] * 0.01F;
          }
          this.medianBuffer[medianArrSize] = a;
        }
        medianArrSize++;
      }
    }
    // A node without neighbours keeps its relative place scaled to the adjacent layer: position 2
    // in a layer of 3, with 5 nodes in the adjacent layer, gives 4 * 2 / 2 = 4.
    if (medianArrSize == 0) {
      return ((adjLayerSize - 1) * nodePositions[node.index()]) / (float) (layerSize - 1);
    }
    Arrays.sort(this.medianBuffer, 0, medianArrSize);
    int i0 = medianArrSize >> 1;
    if (medianArrSize % 2 == 1) {
      return this.medianBuffer[i0];
    }
    if (medianArrSize == 2) {
      return 0.5F * (this.medianBuffer[0] + this.medianBuffer[1]);
    }
    // For four or more values the two middle ones are weighted toward the tighter half: for 0, 1,
    // 4, 10 the left spread is 1 and the right 6, giving (6 * 1 + 1 * 4) / 7, about 1.43. Both
    // spreads zero give the plain mean.
    float leftDist = this.medianBuffer[i0 - 1] - this.medianBuffer[0];
    float rightDist = this.medianBuffer[medianArrSize - 1] - this.medianBuffer[i0];
    if (leftDist == 0.0F && rightDist == 0.0F) {
      return 0.5F * (this.medianBuffer[i0 - 1] + this.medianBuffer[i0]);
    }
    return (rightDist * this.medianBuffer[i0 - 1] + leftDist * this.medianBuffer[i0]) / (leftDist + rightDist);
  }

  /**
   * Averages neighbour positions over the node's degree in that direction, each adjusted by side
   * (0.3) and rank (0.01 each); with unset sides and zero ranks, in-edges from positions 1 and 4
   * give 2.5. A same-layer dummy contributes its partner's position in this node's own layer,
   * scaled by (adjLayerSize - 1) / (layerSize - 1) to the adjacent layer's width, with the side
   * offsets reversed.
   */
  private float barycenterPosition(Node node, int layerSize, boolean upward, int adjLayerSize, int[] nodePositions) {
    float weight = 0.0F;
    int nodeDegree = upward ? node.outDegree() : node.inDegree();
    if (nodeDegree == 0) {
      return ((adjLayerSize - 1) * nodePositions[node.index()]) / (float) (layerSize - 1);
    }
    int targetIdx;
    if (upward) {
      for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        if (this.layerIndices[targetIdx = e.target().index()] < 0) {
          Edge f = (e.nextInEdge() == null ? e.prevInEdge() : e.nextInEdge());
          weight += ((adjLayerSize - 1) * nodePositions[f.source().index()]) / (float) (layerSize - 1);
          if (this.outEdgeTypes != null) {
            int i;
            switch (this.outEdgeTypes[i = f.index()]) {
              case LEFT_SIDE:
                weight += 0.3F;
                break;
              case RIGHT_SIDE:
                weight -= 0.3F;
                break;
            }
            weight -= this.outEdgeRanks[i] * 0.01F;
          }
        } else {
          weight += nodePositions[targetIdx];
          if (this.inEdgeTypes != null) {
            int i;
            switch (this.inEdgeTypes[i = e.index()]) {
              case LEFT_SIDE:
                weight -= 0.3F;
                break;
              case RIGHT_SIDE:
                weight += 0.3F;
                break;
            }
            weight += this.inEdgeRanks[i] * 0.01F;
          }
        }
      }
    } else {
      for (Edge e = node.firstInEdge(); e != null; e = e.nextInEdge()) {
        int srcIdx;
        if (this.layerIndices[srcIdx = e.source().index()] < 0) {
          Edge f = (e.nextOutEdge() == null ? e.prevOutEdge() : e.nextOutEdge());
          weight += ((adjLayerSize - 1) * nodePositions[f.target().index()]) / (float) (layerSize - 1);
          if (this.inEdgeTypes != null) {
            int i;
            switch (this.inEdgeTypes[i = f.index()]) {
              case LEFT_SIDE:
                weight += 0.3F;
                break;
              case RIGHT_SIDE:
                weight -= 0.3F;
                break;
            }
            weight -= this.inEdgeRanks[i] * 0.01F;
          }
        } else {
          weight += nodePositions[srcIdx];
          if (this.outEdgeTypes != null) {
            int i;
            switch (this.outEdgeTypes[i = e.index()]) {
              case LEFT_SIDE:
                weight -= 0.3F;
                break;
              case RIGHT_SIDE:
                weight += 0.3F;
                break;
            }
            weight += this.outEdgeRanks[i] * 0.01F;
          }
        }
      }
    }
    return weight / nodeDegree;
  }

  /**
   * Numbers the nodes 0, 1, 2 and so on in list order.
   */
  private final void assignPositions(YList nodeLayer, int[] nodePositions) {
    int nodePos = 0;
    for (ListCell lc = nodeLayer.firstCell(); lc != null; lc = lc.succ()) {
      Node tmpNode = (Node) lc.getInfo();
      nodePositions[tmpNode.index()] = nodePos++;
    }
  }

  /**
   * Copies the whole source; the target must be at least as long.
   */
  private final void copyArray(int[] source, int[] target) {
    System.arraycopy(source, 0, target, 0, source.length);
  }

  /**
   * Restores a saved position table and rebuilds each layer list to match it.
   */
  private final void restoreBestPositions(int[] bestPositions) {
    copyArray(bestPositions, this.nodePositions);
    for (int i = 0; i < this.layerLists.length; i++) {
      applyPositions(this.layerLists[i], this.nodePositions);
    }
  }

  /**
   * Places each node into nodeBuffer at its position, then writes the buffer back into the cells;
   * the layer's positions must be exactly 0 to size - 1, or stale buffer entries get written.
   */
  private final void applyPositions(YList layer, int[] nodePositions) {
    ListCell lc;
    for (lc = layer.firstCell(); lc != null; lc = lc.succ()) {
      Node n = (Node) lc.getInfo();
      this.nodeBuffer[nodePositions[n.index()]] = n;
    }
    int posIdx = 0;
    for (lc = layer.firstCell(); lc != null; lc = lc.succ()) {
      lc.setInfo(this.nodeBuffer[posIdx++]);
    }
  }

  /**
   * Sorts one layer's nodes with the comparator, writes them back in order and stores each new
   * position in nodeOrder. Arrays.sort on objects is stable, so nodes the comparator ties keep
   * their current order.
   */
  private final void sortLayer(YList lst, int[] nodeOrder, Comparator nodeComparator) {
    ListCell pc;
    int nCnt = 0;
    for (pc = lst.firstCell(); pc != null; pc = pc.succ()) {
      this.nodeBuffer[nCnt++] = (Node) pc.getInfo();
    }
    Arrays.sort(this.nodeBuffer, 0, lst.size(), nodeComparator);
    int newPos = 0;
    for (pc = lst.firstCell(); pc != null; pc = pc.succ()) {
      Node n = this.nodeBuffer[newPos++];
      pc.setInfo(n);
      nodeOrder[n.index()] = newPos - 1;
    }
  }

  /**
   * Orders in-edges first by the side code at the other end, then ranked edges there (rank above
   * 0) before unranked ones and by rank, then by source key, then by this end's side code and
   * rank. For example ranks 2 and 0 at the other end give -1, putting the ranked edge first.
   */
  class InEdgeOrderComparator implements Comparator {
    final byte[] edgeTypes;

    final byte[] sideTypes;

    final int[] edgeRanks;

    final int[] sideRanks;

    final int[] sourceNodeKeys;

    InEdgeOrderComparator(int[] nodeKeys, byte[] inEdgeTypes, int[] inEdgeRanks, byte[] outEdgeTypes, int[] outEdgeRanks) {
      this.sourceNodeKeys = nodeKeys;
      this.edgeTypes = inEdgeTypes;
      this.sideTypes = outEdgeTypes;
      this.edgeRanks = inEdgeRanks;
      this.sideRanks = outEdgeRanks;
    }

    public int compare(Object o1, Object o2) {
      Edge e1 = (Edge) o1;
      Edge e2 = (Edge) o2;
      int i1;
      int i2;
      int sideDiff = this.sideTypes[i1 = e1.index()] - this.sideTypes[i2 = e2.index()];
      if (sideDiff != 0) {
        return sideDiff;
      }
      int sideRank1 = this.sideRanks[i1];
      int sideRank2 = this.sideRanks[i2];
      if (sideRank1 > 0) {
        return (sideRank2 > 0) ? (sideRank1 - sideRank2) : -1;
      }
      if (sideRank2 > 0) {
        return 1;
      }
      Node n1 = e1.source();
      Node n2 = e2.source();
      int nodeDiff = this.sourceNodeKeys[n1.index()] - this.sourceNodeKeys[n2.index()];
      if (nodeDiff != 0) {
        return nodeDiff;
      }
      int typeDiff = this.edgeTypes[i1] - this.edgeTypes[i2];
      if (typeDiff != 0) {
        return typeDiff;
      }
      int rank1 = this.edgeRanks[i1];
      int rank2 = this.edgeRanks[i2];
      return (rank1 > 0) ? ((rank2 > 0) ? (rank1 - rank2) : -1) : ((rank2 > 0) ? 1 : 0);
    }
  }

  /**
   * Orders out-edges by this end's side code and rank first, ranked edges first, then by target
   * key, then by side code and rank at the target.
   */
  static final class OutEdgeOrderComparator implements Comparator {
    final byte[] edgeTypes;

    final byte[] sideTypes;

    final int[] edgeRanks;

    final int[] sideRanks;

    final int[] targetNodeKeys;

    OutEdgeOrderComparator(int[] nodeKeys, byte[] outEdgeTypes, int[] outEdgeRanks, byte[] inEdgeTypes, int[] inEdgeRanks) {
      this.targetNodeKeys = nodeKeys;
      this.edgeTypes = outEdgeTypes;
      this.sideTypes = inEdgeTypes;
      this.edgeRanks = outEdgeRanks;
      this.sideRanks = inEdgeRanks;
    }

    public int compare(Object o1, Object o2) {
      Edge e1 = (Edge) o1;
      Edge e2 = (Edge) o2;
      int i1;
      int i2;
      int typeDiff = this.edgeTypes[i1 = e1.index()] - this.edgeTypes[i2 = e2.index()];
      if (typeDiff != 0) {
        return typeDiff;
      }
      int rank1 = this.edgeRanks[i1];
      int rank2 = this.edgeRanks[i2];
      if (rank1 > 0) {
        return (rank2 > 0) ? (rank1 - rank2) : -1;
      }
      if (rank2 > 0) {
        return 1;
      }
      Node n1 = e1.target();
      Node n2 = e2.target();
      int nodeDiff = this.targetNodeKeys[n1.index()] - this.targetNodeKeys[n2.index()];
      if (nodeDiff != 0) {
        return nodeDiff;
      }
      int sideDiff = this.sideTypes[i1] - this.sideTypes[i2];
      if (sideDiff != 0) {
        return sideDiff;
      }
      int sideRank1 = this.sideRanks[i1];
      int sideRank2 = this.sideRanks[i2];
      return (sideRank1 > 0) ? ((sideRank2 > 0) ? (sideRank1 - sideRank2) : -1) : ((sideRank2 > 0) ? 1 : 0);
    }
  }

  /**
   * Ascending by float key per node index, returning -1, 0 or 1 rather than casting the float
   * difference to an int.
   */
  static final class NodeKeyComparator implements Comparator {
    final float[] nodeKeys;

    NodeKeyComparator(float[] nodeKeys) {
      this.nodeKeys = nodeKeys;
    }

    public int compare(Object o1, Object o2) {
      float diff = this.nodeKeys[((Node) o1).index()] - this.nodeKeys[((Node) o2).index()];
      return (diff > 0.0F) ? 1 : ((diff < 0.0F) ? -1 : 0);
    }
  }
}
