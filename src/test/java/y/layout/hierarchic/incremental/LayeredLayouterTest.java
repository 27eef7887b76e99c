/*
 * Builds small graphs on DefaultLayoutGraph, runs LayeredLayouter with DefaultLayerSequencer or
 * with a sequencer that leaves layers as filled, and checks the resulting drawing geometrically.
 * Three helpers measure it: a count of proper crossings between segments of different edges, a
 * pairwise node-overlap test and a segment-versus-box clip. Extra input reaches the layouter
 * through DataProviderAdapters registered under the layer, port constraint, edge group and swim
 * lane keys. The last tests drive ItemFactoryImpl, LayersImpl and SimplexNodePlacer directly, so
 * each node is first given NodeDataImpl and added to a layer.
 */
package y.layout.hierarchic.incremental;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.YList;
import y.geom.YPoint;
import y.layout.DefaultLayoutGraph;
import y.layout.EdgeLayout;
import y.layout.LayoutGraph;
import y.layout.PortConstraint;
import y.layout.PortConstraintKeys;
import y.util.DataProviderAdapter;

public class LayeredLayouterTest {

  /** keeps the order in which the layers were filled: the nodes' creation order */
  private static final Sequencer KEEP = new Sequencer() {
    // Because it leaves every layer untouched, layouts made with it give the baseline crossing
    // counts that DefaultLayerSequencer is compared against.
    public void sequenceNodeLayers(LayoutGraph graph, Layers layers, LayoutDataProvider dataProvider, ItemFactory itemFactory) {
    }
  };

  /**
   * Nodes are created first, so in a fresh graph v[i] is the i-th node; edges are index pairs into
   * v, and the tests expect getEdgeArray to return them in this order.
   */
  private static Node[] graph(DefaultLayoutGraph g, int n, int[][] edges) {
    Node[] v = new Node[n];
    for (int i = 0; i < n; i++) {
      v[i] = g.createNode();
    }
    for (int i = 0; i < edges.length; i++) {
      g.createEdge(v[edges[i][0]], v[edges[i][1]]);
    }
    return v;
  }

  private static void givenLayers(LayoutGraph g, final int[] layers) {
    g.addDataProvider(LayeredLayouter.LAYER_KEY, new DataProviderAdapter() {
      public int getInt(Object node) {
        // Looks the layer up by node index, so the array needs one entry per node.
        return layers[((Node) node).index()];
      }
    });
  }

  private static DataProviderAdapter map(final Map values) {
    return new DataProviderAdapter() {
      public Object get(Object key) {
        return values.get(key);
      }
    };
  }

  private static int layout(LayoutGraph g, Sequencer sequencer) {
    LayeredLayouter layouter = new LayeredLayouter();
    layouter.setSequencer(sequencer);
    layouter.doLayout(g);
    return crossings(g);
  }

  private static DefaultLayerSequencer sequencer(byte heuristic, boolean transposition) {
    DefaultLayerSequencer s = new DefaultLayerSequencer();
    s.setWeightHeuristic(heuristic);
    s.setTranspositionEnabled(transposition);
    // With randomization rounds off, the runs in each comparison loop differ only in the settings
    // passed in.
    s.setRandomizationRounds(0);
    return s;
  }

  /** proper crossings between segments of different edges */
  private static int crossings(LayoutGraph g) {
    List segments = new ArrayList();
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      YList path = g.getPathList(ec.edge());
      for (int i = 0; i + 1 < path.size(); i++) {
        // Each consecutive pair of path points is one segment, tagged with its edge so segments of
        // one edge are never counted against each other.
        segments.add(new Object[] {ec.edge(), path.elementAt(i), path.elementAt(i + 1)});
      }
    }
    int count = 0;
    for (int i = 0; i < segments.size(); i++) {
      for (int j = i + 1; j < segments.size(); j++) {
        Object[] s = (Object[]) segments.get(i);
        Object[] t = (Object[]) segments.get(j);
        YPoint a = (YPoint) s[1], b = (YPoint) s[2], c = (YPoint) t[1], d = (YPoint) t[2];
        // Both endpoints of each segment must lie strictly on opposite sides of the other's line;
        // touching or collinear segments give a side of 0, a product of 0, and are not counted.
        // For example (0,0)-(2,2) and (0,2)-(2,0) give products -1 and -1: one crossing.
        if (s[0] != t[0] && side(a, b, c) * side(a, b, d) < 0 && side(c, d, a) * side(c, d, b) < 0) {
          count++;
        }
      }
    }
    return count;
  }

  private static int side(YPoint a, YPoint b, YPoint c) {
    // The z component of (b - a) x (c - a): its sign tells which side of line a b point c lies on,
    // and values within 1e-9 of zero count as on the line.
    double o = (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x);
    return o > 1e-9 ? 1 : (o < -1e-9 ? -1 : 0);
  }

  private static void assertNoOverlaps(LayoutGraph g) {
    Node[] v = g.getNodeArray();
    for (int i = 0; i < v.length; i++) {
      for (int j = i + 1; j < v.length; j++) {
        // Strict comparisons on both axes, so boxes that only share a border do not count as
        // overlapping.
        assertFalse(v[i] + " " + v[j], g.getX(v[i]) < g.getX(v[j]) + g.getWidth(v[j]) && g.getX(v[j]) < g.getX(v[i]) + g.getWidth(v[i])
            && g.getY(v[i]) < g.getY(v[j]) + g.getHeight(v[j]) && g.getY(v[j]) < g.getY(v[i]) + g.getHeight(v[i]));
      }
    }
  }

  @Test
  public void layersBendsAndCrossings() {
    // 6 -> 3 closes the cycle 3, 4, 5, 6; 1 -> 5, 2 -> 7 and 0 -> 9 span several layers
    int[][] edges = {{0, 1}, {0, 2}, {1, 3}, {2, 3}, {3, 4}, {4, 5}, {1, 5}, {5, 6}, {6, 7}, {2, 7}, {6, 3}, {6, 8}, {7, 9}, {0, 9}};
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node[] v = graph(g, 10, edges);
    int crossings = layout(g, new DefaultLayerSequencer());
    assertNoOverlaps(g);
    assertEquals(10, g.N());
    assertEquals(14, g.E());
    TreeSet levels = new TreeSet();
    for (int i = 0; i < v.length; i++) {
      levels.add(new Double(g.getCenterY(v[i])));
    }
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      boolean back = e.source() == v[6] && e.target() == v[3];
      // Only 6 -> 3 runs upward; for it the upper end is the target, so top and bottom always name
      // the higher and lower layer.
      double top = g.getCenterY(back ? e.target() : e.source());
      double bottom = g.getCenterY(back ? e.source() : e.target());
      assertTrue(e.toString(), top < bottom);
      // bends at the top and the bottom of every layer the edge passes
      Object[] passed = levels.subSet(new Double(top + 1), new Double(bottom - 1)).toArray();
      EdgeLayout el = g.getLayout(e);
      assertEquals(e.toString(), 2 * passed.length, el.pointCount());
      for (int i = 0; i < el.pointCount(); i++) {
        // Bends come in pairs per passed level, 15 above and 15 below its center, on the top and
        // bottom of 30-high nodes; the back edge's bends are listed from its lower source upward,
        // so its index and offset sign are flipped.
        double level = ((Double) passed[(back ? el.pointCount() - 1 - i : i) / 2]).doubleValue();
        assertEquals(level + ((i % 2 == 0) != back ? -15 : 15), el.getPoint(i).y, 1e-9);
      }
      // the lower end is reached from above, the back edge's too
      assertEquals(-15, (back ? g.getSourcePointRel(e) : g.getTargetPointRel(e)).y, 1e-9);
    }
    new LayeredLayouter().doLayout(new DefaultLayoutGraph());
    DefaultLayoutGraph naive = new DefaultLayoutGraph();
    graph(naive, 10, edges);
    // The sequencer must do no worse than the filled order on the same graph.
    assertTrue(crossings <= layout(naive, KEEP));

    // the sequencer must swap one layer to get rid of the crossing
    DefaultLayoutGraph swap = new DefaultLayoutGraph();
    graph(swap, 4, new int[][] {{0, 3}, {1, 2}});
    DefaultLayoutGraph kept = new DefaultLayoutGraph();
    graph(kept, 4, new int[][] {{0, 3}, {1, 2}});
    // Layer 0 holds 0 and 1 and layer 1 holds 2 and 3 in creation order, so 0 -> 3 and 1 -> 2
    // cross once unless one layer is swapped.
    assertEquals(1, layout(kept, KEEP));
    assertEquals(0, layout(swap, new DefaultLayerSequencer()));
  }

  @Test
  public void longEdgesCrossLayersStraight() {
    // 0 -> 8 spans four layers beside nodes of other widths; its slanted parts stay between layers
    int[] widths = {30, 50, 40, 30, 60, 30, 30, 45, 30, 30};
    int[][] edges = {{0, 1}, {0, 2}, {1, 3}, {1, 4}, {2, 5}, {3, 6}, {4, 6}, {5, 7}, {5, 9}, {6, 8}, {7, 8}, {0, 8}, {8, 1}};
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node[] v = graph(g, widths.length, edges);
    for (int i = 0; i < v.length; i++) {
      g.setSize(v[i], widths[i], 30);
    }
    layout(g, new DefaultLayerSequencer());
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      YList path = g.getPathList(ec.edge());
      for (int i = 0; i + 1 < path.size(); i++) {
        YPoint a = (YPoint) path.elementAt(i), b = (YPoint) path.elementAt(i + 1);
        for (int j = 0; j < v.length; j++) {
          // An edge may touch its own end nodes; only other nodes' boxes are tested.
          if (v[j] != ec.edge().source() && v[j] != ec.edge().target()) {
            assertFalse(ec.edge() + " " + v[j], cutsInside(a, b, g.getX(v[j]), g.getY(v[j]), widths[j], 30));
          }
        }
      }
    }
  }

  /** whether the segment a b meets the inside of the box (Liang-Barsky clipping) */
  private static boolean cutsInside(YPoint a, YPoint b, double x, double y, double w, double h) {
    double[] p = {a.x - b.x, b.x - a.x, a.y - b.y, b.y - a.y};
    // Each q is shrunk by 1e-6, insetting the box slightly so segments that only graze a border do
    // not count.
    double[] q = {a.x - x - 1e-6, x + w - a.x - 1e-6, a.y - y - 1e-6, y + h - a.y - 1e-6};
    // Entering boundaries (p < 0) raise t0 and leaving ones lower t1; a parallel segment outside a
    // boundary is rejected. Example: a = (0,5), b = (20,5) and a box at x = 5, y = 0 with w = h =
    // 10 give t0 = 0.25 and t1 = 0.75, so the segment cuts the box.
    double t0 = 0, t1 = 1;
    for (int i = 0; i < 4; i++) {
      if (p[i] == 0) {
        if (q[i] <= 0) {
          return false;
        }
      } else if (p[i] < 0) {
        t0 = Math.max(t0, q[i] / p[i]);
      } else {
        t1 = Math.min(t1, q[i] / p[i]);
      }
    }
    return t0 < t1;
  }

  @Test
  public void heuristicAndTransposition() {
    int[][] edges = {{0, 2}, {0, 5}, {0, 6}, {0, 8}, {1, 2}, {3, 4}, {3, 6}, {3, 7}, {3, 8}, {4, 7}, {5, 7}, {5, 8}, {6, 8}};
    int[] crossings = new int[2];
    for (int i = 0; i < 2; i++) {
      DefaultLayoutGraph g = new DefaultLayoutGraph();
      graph(g, 9, edges);
      // Run 0 has transposition on and run 1 has it off, both with the barycenter heuristic.
      crossings[i] = layout(g, sequencer(DefaultLayerSequencer.BARYCENTER_HEURISTIC, i == 0));
    }
    // transposition goes on while any layer swaps: 5 crossings while only the last layer counted
    assertTrue(crossings[0] + " " + crossings[1], crossings[0] < crossings[1]);

    // node 4's median source lies left of its barycenter
    edges = new int[][] {{0, 4}, {1, 2}, {1, 4}, {1, 6}, {3, 4}, {5, 6}};
    for (int i = 0; i < 2; i++) {
      DefaultLayoutGraph g = new DefaultLayoutGraph();
      graph(g, 7, edges);
      // Run 0 uses the median heuristic and run 1 the barycenter heuristic, both with
      // transposition.
      crossings[i] = layout(g, sequencer(i == 0 ? DefaultLayerSequencer.MEDIAN_HEURISTIC : DefaultLayerSequencer.BARYCENTER_HEURISTIC, true));
    }
    assertEquals(0, crossings[0]);
    assertEquals(2, crossings[1]);
    try {
      // A heuristic value the sequencer does not know must be rejected.
      new DefaultLayerSequencer().setWeightHeuristic((byte) 2);
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void sameLayerEdges() {
    // layer 1 holds u m w v q z: u-w passes m (two out-edges: above), v-z passes q (one in-edge:
    // below), u-v runs from u's east side to v's west side, w-v joins neighbours
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node[] n = graph(g, 8, new int[][] {{0, 1}, {0, 5}, {2, 7}, {2, 7}, {1, 3}, {4, 6}, {1, 4}, {3, 4}});
    givenLayers(g, new int[] {0, 1, 1, 1, 1, 1, 1, 2});
    // In creation order e[4] is u-w, e[5] v-z, e[6] u-v and e[7] w-v.
    Edge[] e = g.getEdgeArray();
    Map spc = new HashMap();
    Map tpc = new HashMap();
    // Only u-v gets port constraints; every other edge is free.
    spc.put(e[6], PortConstraint.create(PortConstraint.EAST));
    tpc.put(e[6], PortConstraint.create(PortConstraint.WEST));
    g.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, map(spc));
    g.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY, map(tpc));
    layout(g, KEEP);
    assertNoOverlaps(g);
    assertEquals(8, g.E());
    double top = g.getY(n[1]);
    double bottom = top + 30;
    // Layer 1 nodes share one top and, with the filled order kept, stay left to right in creation
    // order.
    for (int i = 1; i < 7; i++) {
      assertEquals(top, g.getY(n[i]), 1e-9);
      assertTrue(i > 1 && g.getX(n[i - 1]) < g.getX(n[i]) || i == 1);
    }
    // above: between layer 0 and layer 1, nested inside u-v
    EdgeLayout upper = g.getLayout(e[4]);
    EdgeLayout outer = g.getLayout(e[6]);
    assertEquals(2, upper.pointCount());
    // Both bends of u-w lie on one horizontal track between layer 0's bottom and layer 1's top.
    double track = upper.getPoint(0).y;
    assertEquals(track, upper.getPoint(1).y, 1e-9);
    assertTrue(track < top && track > g.getY(n[0]) + 30);
    assertTrue(outer.getPoint(2).y < track);
    // the east and west ports reach the channel beside the nodes
    assertEquals(new YPoint(15, 0), g.getSourcePointRel(e[6]));
    assertEquals(new YPoint(-15, 0), g.getTargetPointRel(e[6]));
    assertEquals(4, outer.pointCount());
    // u-v leaves to the right of u's right border and arrives to the left of v's left border; the
    // nodes are 30 wide.
    assertTrue(outer.getPoint(0).x > g.getX(n[1]) + 30 && outer.getPoint(3).x < g.getX(n[4]));
    // below layer 1 (moved down by its offset) and above layer 2
    EdgeLayout lower = g.getLayout(e[5]);
    assertEquals(2, lower.pointCount());
    assertTrue(lower.getPoint(0).y + " " + bottom, lower.getPoint(0).y > bottom && lower.getPoint(0).y < g.getY(n[7]));
    // neighbours are joined straight
    EdgeLayout direct = g.getLayout(e[7]);
    for (int i = 0; i < direct.pointCount(); i++) {
      // Every bend of w-v sits at w's center height, so the edge is straight.
      assertEquals(g.getCenterY(n[3]), direct.getPoint(i).y, 1e-9);
    }
    assertEquals(new YPoint(15, 0), g.getSourcePointRel(e[7]));
  }

  @Test
  public void edgeGroups() {
    // s -> t1, t2, t3 share a source group; t1 -> u, t2 -> u and s -> u a target group
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    graph(g, 6, new int[][] {{0, 1}, {0, 2}, {0, 3}, {0, 4}, {4, 3}, {1, 5}, {2, 5}, {0, 5}});
    Edge[] e = g.getEdgeArray();
    Map source = new HashMap();
    Map target = new HashMap();
    // e[0..2] are 0 -> 1, 2, 3 and e[5..7] are 1 -> 5, 2 -> 5, 0 -> 5; e[3] (0 -> 4) and e[4] stay
    // ungrouped.
    for (int i = 0; i < 3; i++) {
      source.put(e[i], "g");
      target.put(e[5 + i], "h");
    }
    g.addDataProvider(PortConstraintKeys.SOURCE_GROUPID_KEY, map(source));
    g.addDataProvider(PortConstraintKeys.TARGET_GROUPID_KEY, map(target));
    layout(g, new DefaultLayerSequencer());
    assertEquals(6, g.N());
    assertEquals(8, g.E());
    assertNoOverlaps(g);
    for (int i = 1; i < 3; i++) {
      assertEquals(g.getSourcePointAbs(e[0]), g.getSourcePointAbs(e[i]));
      // Edges of the source group share their source point and first bend; edges of the target
      // group share their target point and last bend.
      assertEquals(g.getLayout(e[0]).getPoint(0), g.getLayout(e[i]).getPoint(0));
      EdgeLayout el = g.getLayout(e[5 + i]);
      assertEquals(g.getTargetPointAbs(e[5]), g.getTargetPointAbs(e[5 + i]));
      assertEquals(g.getLayout(e[5]).getPoint(g.getLayout(e[5]).pointCount() - 1), el.getPoint(el.pointCount() - 1));
    }
    assertFalse(g.getSourcePointAbs(e[3]).equals(g.getSourcePointAbs(e[0])));
  }

  @Test
  public void swimLanes() {
    // lanes C: r, c; B: b; A: a, a2; n has none. KEEP leaves b, n, a in layer 1 out of lane order.
    for (int run = 0; run < 2; run++) {
      // Fresh descriptors each run, so the computed lane values read below come from that run's
      // layout alone.
      SwimLaneDescriptor a = new SwimLaneDescriptor("A");
      SwimLaneDescriptor b = new SwimLaneDescriptor("B");
      SwimLaneDescriptor c = new SwimLaneDescriptor("C");
      a.setLeftLaneInset(5);
      b.setRightLaneInset(5);
      DefaultLayoutGraph g = new DefaultLayoutGraph();
      Node[] v = graph(g, 6, new int[][] {{0, 1}, {0, 2}, {0, 3}, {1, 4}, {3, 5}, {2, 5}});
      Map lanes = new HashMap();
      // Indexed by node: node 2 maps to null and so has no lane.
      SwimLaneDescriptor[] byNode = {c, b, null, a, c, a};
      for (int i = 0; i < v.length; i++) {
        lanes.put(v[i], byNode[i]);
      }
      g.addDataProvider(LayeredLayouter.SWIM_LANE_KEY, map(lanes));
      layout(g, run == 0 ? (Sequencer) new DefaultLayerSequencer() : KEEP);
      assertNoOverlaps(g);
      assertEquals(0, a.getComputedLaneIndex());
      assertEquals(2, c.getComputedLaneIndex());
      assertTrue(a.getComputedLanePosition() + a.getComputedLaneWidth() <= b.getComputedLanePosition() + 1e-9);
      assertTrue(b.getComputedLanePosition() + b.getComputedLaneWidth() <= c.getComputedLanePosition() + 1e-9);
      for (int i = 0; i < v.length; i++) {
        SwimLaneDescriptor d = byNode[i];
        if (d != null) {
          assertTrue("run " + run + " node " + i, g.getX(v[i]) >= d.getComputedLanePosition() - 1e-9
              && g.getX(v[i]) + 30 <= d.getComputedLanePosition() + d.getComputedLaneWidth() + 1e-9);
        }
      }
      // A's left inset of 5 keeps its node 3 at least 5 from the lane's left edge.
      assertTrue(g.getX(v[3]) >= a.getComputedLanePosition() + 5 - 1e-9);
    }
  }

  @Test
  public void portSpacingAndBigFans() {
    // two long edges from a narrow to a wide node: the dummies keep the wider port spacing, so
    // the edges enter the wide node straight down
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    // e[2] and e[3] both run 0 -> 2 across one middle layer, so each gets the two bends asserted
    // below; node 2 is widened to 90.
    Node[] v = graph(g, 3, new int[][] {{0, 1}, {1, 2}, {0, 2}, {0, 2}});
    g.setSize(v[2], 90, 30);
    layout(g, new DefaultLayerSequencer());
    Edge[] e = g.getEdgeArray();
    for (int i = 2; i < 4; i++) {
      assertEquals(2, g.getLayout(e[i]).pointCount());
      // The bend above the wide node has the target point's x, so the last segment runs straight
      // down into it.
      assertEquals(g.getTargetPointAbs(e[i]).x, g.getLayout(e[i]).getPoint(0).x, 1e-6);
    }

    // a node with 40 out-edges: the random edge order compares its keys without overflow
    Random random = new Random(3);
    g = new DefaultLayoutGraph();
    Node hub = g.createNode();
    Node[] mid = new Node[40];
    Node[] low = new Node[40];
    for (int i = 0; i < 40; i++) {
      g.createEdge(hub, mid[i] = g.createNode());
    }
    for (int i = 0; i < 40; i++) {
      low[i] = g.createNode();
    }
    // 120 random edges between the 40 middle and 40 lower nodes; repeated pairs are possible.
    for (int i = 0; i < 120; i++) {
      g.createEdge(mid[random.nextInt(40)], low[random.nextInt(40)]);
    }
    layout(g, new DefaultLayerSequencer());
    assertNoOverlaps(g);

    // the last of three edge slots lies where the third nextX does, a right step from the second
    AbstractItemGeometry slots = new AbstractItemGeometry() {
      public double computeX(double x, double y) {
        return x;
      }

      public double computeY(double x, double y) {
        return y;
      }
    };
    slots.setRightInset(4);
    double last = 0;
    for (int i = 0; i < 3; i++) {
      // e still holds edges of the first graph; they serve only as items to place in the slots.
      slots.addEdgeLast(e[i]);
      last = slots.nextX();
    }
    assertEquals(last, slots.getStartX(), 0);
    assertEquals(last + 4, slots.getEndX(), 0);

    // a configured minimum distance keeps two nodes that share no port apart
    g = new DefaultLayoutGraph();
    v = graph(g, 2, new int[0][]);
    // Layers and node data are built by hand, so each node needs NodeDataImpl and a place in the
    // layer before spacing and placement run.
    ItemFactoryImpl data = new ItemFactoryImpl(g);
    LayersImpl layers = new LayersImpl(data);
    Layer layer = layers.insert((byte) 0, 0);
    for (int i = 0; i < 2; i++) {
      data.setNodeData(v[i], new NodeDataImpl((byte) 0, null, data.hint, null, null));
      ((LayerImpl) layer).add(v[i]);
    }
    SameLayerDistanceCalculator spacing = new SameLayerDistanceCalculator();
    spacing.setMinimumDistance(25);
    spacing.initialize(g, layers, data);
    new SimplexNodePlacer().assignSequenceCoordinates(g, data, layers, spacing);
    // The gap between v[0]'s right side (width 30) and v[1]'s left side must equal the minimum
    // distance.
    assertEquals(25, g.getX(v[1]) - g.getX(v[0]) - 30, 1e-6);
  }

  @Test
  public void fixedNodesKeepTheirLayerHeights() {
    // layers 0, 2, 3 and 5 have a node fixed across the layers, 1 and 4 none
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    ItemFactoryImpl data = new ItemFactoryImpl(g);
    LayersImpl layers = new LayersImpl(data);
    double[] fixedY = {100, Double.NaN, 50, 200, Double.NaN, 60};
    IncrementalHint fixed = new IncrementalHint((byte) 6);
    Node[][] v = new Node[fixedY.length][2];
    for (int i = 0; i < fixedY.length; i++) {
      Layer layer = layers.insert((byte) 0, i);
      for (int j = 0; j < 2; j++) {
        v[i][j] = g.createNode();
        // Only the first node of a layer whose fixedY is not NaN is fixed.
        boolean isFixed = j == 0 && !Double.isNaN(fixedY[i]);
        g.setLocation(v[i][j], 0, isFixed ? fixedY[i] : 0);
        data.setNodeData(v[i][j], new NodeDataImpl((byte) 0, null, isFixed ? fixed : data.hint, null, null));
        ((LayerImpl) layer).add(v[i][j]);
      }
    }
    new SimplexNodePlacer().assignLayerCoordinates(g, data, layers);
    // Traced: layer 0 stays at 100 and layer 1 follows 30 below at 130. Layer 2 cannot go up to 50
    // and takes 160. Layer 3 keeps the 150 by which its fixed y lies below layer 2's and lands at
    // 310. Layers 4 and 5 follow at 340 and 370.
    double[] expected = {100, 130, 160, 310, 340, 370};
    for (int i = 0; i < fixedY.length; i++) {
      assertEquals("layer " + i, expected[i], g.getY(v[i][0]), 1e-9);
      assertEquals("layer " + i, expected[i], g.getY(v[i][1]), 1e-9);
    }
  }
}
