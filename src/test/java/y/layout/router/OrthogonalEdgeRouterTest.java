/*
 * Tests OrthogonalEdgeRouter alone and wrapped in PatchRouterStage and ReducedSphereOfActionStage,
 * plus the PortConstraintComparator, DistanceComparator and ChannelRegion helpers. Static helpers
 * build nodes and grids and register edge selections. assertRouted checks every routed path: its
 * ends lie on node borders, its segments are axis-parallel, and it keeps a set distance from the
 * other nodes. Each test builds its own DefaultLayoutGraph, runs one layout, and checks paths,
 * graph size and the data providers left registered.
 */
package y.layout.router;

import static org.junit.Assert.*;

import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

import org.junit.Test;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.YCursor;
import y.geom.YPoint;
import y.layout.DefaultLayoutGraph;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.layout.PortConstraint;
import y.layout.PortConstraintKeys;
import y.util.DataProviderAdapter;

public class OrthogonalEdgeRouterTest {

  /**
   * x and y set the upper-left corner, then the node gets its size.
   */
  static Node node(LayoutGraph g, double x, double y, double w, double h) {
    Node v = g.createNode();
    g.setLocation(v, x, y);
    g.setSize(v, w, h);
    return v;
  }

  static Object[] path(LayoutGraph g, Edge e) {
    return g.getPathList(e).toArray();
  }

  // e runs in horizontal and vertical segments from the border of its source to that of its
  // target and keeps a distance of at least m to the other nodes (its own nodes it only touches)
  static void assertRouted(LayoutGraph g, Edge e, double m) {
    // The first and last path points are taken as the edge's end points and the points between as
    // bends.
    Object[] p = path(g, e);
    assertOnBorder(g, e.source(), (YPoint) p[0]);
    assertOnBorder(g, e.target(), (YPoint) p[p.length - 1]);
    for (int i = 0; i + 1 < p.length; i++) {
      YPoint a = (YPoint) p[i], b = (YPoint) p[i + 1];
      // Exact equality is required, so a segment off by any rounding error counts as not
      // orthogonal.
      assertTrue(e + " orthogonal", a.x == b.x || a.y == b.y);
      for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
        Node v = nc.node();
        // For the edge's own nodes the box shrinks by 0.5, so touching the border is allowed; for
        // others it grows by m - 0.5. Example: a node spanning x 0..30 with m = 10 gives a box
        // from -9.5 to 39.5, so a segment at x = 40 passes and one at x = 39 fails.
        double grow = v == e.source() || v == e.target() ? -0.5 : m - 0.5;
        Rectangle2D box = new Rectangle2D.Double(g.getX(v) - grow, g.getY(v) - grow,
            g.getWidth(v) + 2 * grow, g.getHeight(v) + 2 * grow);
        assertFalse(e + " near " + v, box.intersectsLine(a.x, a.y, b.x, b.y));
      }
    }
  }

  static void assertOnBorder(LayoutGraph g, Node v, YPoint p) {
    double x1 = g.getX(v), y1 = g.getY(v), x2 = x1 + g.getWidth(v), y2 = y1 + g.getHeight(v);
    // The point must lie inside the box, borders included, and on at least one of its four border
    // lines.
    assertTrue(p.x >= x1 && p.x <= x2 && p.y >= y1 && p.y <= y2);
    assertTrue(p.x == x1 || p.x == x2 || p.y == y1 || p.y == y2);
  }

  /**
   * The map is returned so that callers can check it is still the registered provider after a
   * layout.
   */
  static EdgeMap select(LayoutGraph g, Edge[] edges) {
    EdgeMap m = g.createEdgeMap();
    for (int i = 0; i < edges.length; i++)
      m.setBool(edges[i], true);
    g.addDataProvider(Layouter.SELECTED_EDGES, m);
    return m;
  }

  // a grid of nodes, 100 apart, with an edge to the right and one downward neighbour each
  static Node[][] grid(LayoutGraph g, int n, double shift) {
    Node[][] v = new Node[n][n];
    for (int i = 0; i < n; i++)
      for (int j = 0; j < n; j++) {
        // Odd columns move down by shift, so with shift 20 neighbours in adjacent columns are out
        // of line. An n by n grid has n*n nodes and 2*n*(n-1) edges, for example 16 and 24 when n
        // is 4.
        v[i][j] = node(g, i * 100, j * 100 + (i % 2) * shift, 30, 30);
        if (i > 0)
          g.createEdge(v[i - 1][j], v[i][j]);
        if (j > 0)
          g.createEdge(v[i][j - 1], v[i][j]);
      }
    return v;
  }

  @Test
  public void routesAroundNodesForEachSphere() {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node a = node(g, 0, 0, 60, 30), b = node(g, 200, 0, 30, 30), c = node(g, 0, 150, 60, 30);
    // This node spans y -20..50 between a and b, covering their whole height, so ab must bend
    // around it.
    node(g, 90, -20, 40, 70);
    Edge ab = g.createEdge(a, b), ac1 = g.createEdge(a, c), ac2 = g.createEdge(a, c);
    Edge bc = g.createEdge(b, c), aa = g.createEdge(a, a);
    OrthogonalEdgeRouter router = new OrthogonalEdgeRouter();
    router.doLayout(g);
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next())
      assertRouted(g, ec.edge(), router.getMinimumDistance());
    assertTrue(path(g, ab).length > 2);
    // the parallel edges leave a apart
    assertTrue(Math.abs(((YPoint) path(g, ac1)[0]).x - ((YPoint) path(g, ac2)[0]).x) >= 10);

    // sphere 2: only the selected edge, the user's selection stays registered
    g.getLayout(ac1).addPoint(5, 90);
    g.getLayout(bc).addPoint(100, 100);
    Object[] ac1Path = path(g, ac1), bcPath = path(g, bc);
    EdgeMap selected = select(g, new Edge[] {ab});
    // Clearing ab's bends makes its rerouted path the only one that can pass assertRouted.
    g.getLayout(ab).clearPoints();
    router.setSphereOfAction((byte) 2);
    router.doLayout(g);
    assertRouted(g, ab, 10);
    assertTrue(Arrays.equals(ac1Path, path(g, ac1)));
    assertSame(selected, g.getDataProvider(Layouter.SELECTED_EDGES));
    assertEquals(2, router.getSphereOfAction());

    // sphere 4: the edges at the selected node b; a weak port constraint picks b's side
    NodeMap nodes = g.createNodeMap();
    nodes.setBool(b, true);
    g.addDataProvider(Layouter.SELECTED_NODES, nodes);
    EdgeMap tpc = g.createEdgeMap();
    tpc.set(ab, PortConstraint.create(PortConstraint.WEST));
    g.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY, tpc);
    router.setSphereOfAction((byte) 4);
    router.doLayout(g);
    assertRouted(g, bc, 10);
    assertFalse(Arrays.equals(bcPath, path(g, bc)));
    assertTrue(Arrays.equals(ac1Path, path(g, ac1)));
    // The WEST constraint on ab's target puts its end on b's left side, x = 200.
    assertEquals(200, ((YPoint) path(g, ab)[path(g, ab).length - 1]).x, 0);
    assertSame(selected, g.getDataProvider(Layouter.SELECTED_EDGES));
    assertEquals(4, router.getSphereOfAction());
    assertRouted(g, aa, 10);
  }

  @Test
  public void patchRouterStageRoutesPatchByPatch() {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    grid(g, 4, 20);
    OrthogonalEdgeRouter router = new OrthogonalEdgeRouter();
    PatchRouterStage stage = new PatchRouterStage(router);
    stage.setActivationThreshold(16);
    stage.doLayout(g);
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next())
      assertRouted(g, ec.edge(), 0);
    // The patch stage leaves all 16 nodes, the router's sphere of action at 0 and no selection
    // registered.
    assertEquals(16, g.N());
    assertEquals(0, router.getSphereOfAction());
    assertNull(g.getDataProvider(Layouter.SELECTED_EDGES));
  }

  @Test
  public void reducedSphereChangesOnlyTheAffectedEdges() {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node[][] v = grid(g, 10, 0);
    // The diagonal edge from (400,400) to (500,500) starts non-orthogonal and is the only edge
    // selected.
    Edge diagonal = g.createEdge(v[4][4], v[5][5]);
    Edge[] edges = g.getEdgeArray();
    Object[][] before = new Object[edges.length][];
    for (int i = 0; i < edges.length; i++)
      before[i] = path(g, edges[i]);
    select(g, new Edge[] {diagonal});
    OrthogonalEdgeRouter router = new OrthogonalEdgeRouter();
    router.setSphereOfAction((byte) 2);
    new ReducedSphereOfActionStage(router).doLayout(g);
    assertEquals(100, g.N());
    assertEquals(edges.length, g.E());
    for (int i = 0; i < edges.length; i++)
      assertEquals(edges[i] != diagonal, Arrays.equals(before[i], path(g, edges[i])));
    assertRouted(g, diagonal, 10);
  }

  @Test
  public void comparatorRules() {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node u = node(g, 0, 0, 30, 30), w = node(g, 100, 0, 30, 30);
    Edge strong = g.createEdge(u, w), plain = g.createEdge(u, w);
    NodeMap nodes = g.createNodeMap();
    nodes.setBool(u, true);
    g.addDataProvider(Layouter.SELECTED_NODES, nodes);
    EdgeMap spc = g.createEdgeMap();
    // The strong EAST constraint is on strong only; plain has none.
    spc.set(strong, PortConstraint.create(PortConstraint.EAST, true));
    g.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, spc);
    // both start at a flagged node; the strong constraint lowers the penalty further
    PortConstraintComparator byConstraint = new PortConstraintComparator(g, new OrthogonalEdgeRouter());
    assertTrue(byConstraint.compare(strong, plain) < 0);

    // edges whose other nodes both lack a geometry compare equal, either way round
    DistanceComparator byDistance = new DistanceComparator(YPoint.ORIGIN, new DataProviderAdapter());
    byDistance.setNode(u);
    // Comparing in both orders checks that the result is 0 and symmetric.
    assertEquals(0, byDistance.compare(strong, plain));
    assertEquals(0, byDistance.compare(plain, strong));
  }

  static String coords(ChannelRegion region) {
    // Joins the segment coordinates in cursor order; doubles print as "5.0", which the expected
    // strings rely on.
    StringBuffer sb = new StringBuffer();
    for (YCursor c = region.segmentCursor(); c.ok(); c.next())
      sb.append(((ChannelRegion.Segment) c.current()).coord).append(' ');
    return sb.toString().trim();
  }

  @Test
  public void channelRegionMovesAndCounts() {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Edge e = g.createEdge(g.createNode(), g.createNode());
    ChannelRegion region = new ChannelRegion(0, 100, 0, 50, true);
    // a channel without segments has no coordinates
    assertEquals(0, region.countDistinctCoords(null, null));

    // Three segments of the same edge at coordinates 10, 20 and 30, each spanning 0 to 50.
    region.addSegment(e, 10, 0, 50);
    region.addSegment(e, 20, 0, 50);
    region.addSegment(e, 30, 0, 50);
    ChannelRegion.Segment last = region.findLastSegment(e);
    // moving to a smaller coordinate takes the moved segment out of its old place
    region.moveSegment(last, 5);
    assertEquals("5.0 10.0 20.0", coords(region));
    // The segment moved to 5 is now first in cursor order.
    assertSame(last, region.segmentCursor().current());
    // onto a segment of the same edge: the two merge, as on a move to a larger coordinate
    region.moveSegment(region.findLastSegment(e), 10);
    assertEquals("5.0 10.0", coords(region));
    assertEquals(2, region.countDistinctCoords(null, null));
  }

  /**
   * The timeout fails the test instead of letting a threshold that never ends run forever.
   */
  @Test(timeout = 20000)
  public void patchStageThresholdsAndTiles() {
    // a threshold below 8 ends
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    // A 3 by 3 grid gives 9 nodes and 12 edges, far above the threshold 2.
    grid(g, 3, 0);
    PatchRouterStage stage = new PatchRouterStage(new OrthogonalEdgeRouter());
    stage.setActivationThreshold(2);
    stage.doLayout(g);
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next())
      assertRouted(g, ec.edge(), 0);

    // merged tiles still cover the nodes they stand for
    g = new DefaultLayoutGraph();
    // tall spans x 20..25 and y 0..50; crossing spans x 30..35 and y 5..10 and is the only node
    // flagged in crossingNodes.
    Node cell = node(g, 0, 0, 10, 10), tall = node(g, 20, 0, 5, 50);
    Node crossing = node(g, 30, 5, 5, 5);
    NodeMap crossingNodes = g.createNodeMap();
    crossingNodes.setBool(crossing, true);
    Set tiles = stage.buildTiles(g, crossingNodes, 20);
    Rectangle2D.Double tallBox = new Rectangle2D.Double(20, 0, 5, 50);
    boolean covered = false;
    for (Iterator it = tiles.iterator(); it.hasNext();)
      covered |= ((Rectangle2D) it.next()).contains(tallBox);
    assertTrue(covered);
  }
}
