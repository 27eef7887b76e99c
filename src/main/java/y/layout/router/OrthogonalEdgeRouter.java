package y.layout.router;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.YCursor;
import y.geom.YPoint;
import y.layout.AbstractLayoutStage;
import y.layout.EdgeLayout;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.layout.PortConstraint;
import y.util.D;

/**
 * Routes edges as orthogonal polylines around the node boxes, keeping its minimum distance to
 * the nodes and between parallel segments. Its sphere of action tells which edges it routes:
 * <code>0</code> all edges, <code>2</code> the edges marked under {@link Layouter#SELECTED_EDGES},
 * <code>4</code> the edges at nodes marked under {@link Layouter#SELECTED_NODES}. The other
 * edges keep their paths. A core layouter, if set, runs first.
 * <p>
 * Each edge takes the cheapest path on a grid of lines at the node centers and at the minimum
 * distance around the node boxes, leaving and entering its nodes at a side. Bends, runs close to
 * or through other nodes and runs along edges routed before cost extra. Segments that then share
 * a line are spread over their channel.
 */
public class OrthogonalEdgeRouter extends AbstractLayoutStage
{
  // grid directions, the outward directions of the node sides: east, south, west, north
  private static final int[] DX = {1, 0, -1, 0};
  private static final int[] DY = {0, 1, 0, -1};
  // the PortConstraint side of each direction
  private static final int[] SIDE = {PortConstraint.EAST, PortConstraint.SOUTH,
                                     PortConstraint.WEST, PortConstraint.NORTH};

  // orders queue entries {estimate, state, cost} by estimate
  private static final Comparator QUEUE_ORDER = new Comparator()
  {
    public int compare(Object o1, Object o2)
    {
      return Double.compare(((double[]) o1)[0], ((double[]) o2)[0]);
    }
  };

  private byte sphereOfAction;
  private int minimumDistance = 10;

  // the graph being routed and its node boxes by node index
  private LayoutGraph graph;
  private double[] x1, y1, x2, y2;
  // the grid lines
  private double[] xs, ys;
  // per grid move: node boxes it runs through, distance zones it runs through, routes along it
  private int[] inBox, inZone, used;
  // per grid point and direction: cost of the best way found, its predecessor, search round
  private double[] cost;
  private int[] prev, seen;
  private int round;

  /**
   * Returns the sphere of action: <code>0</code> all edges, <code>2</code> selected edges,
   * <code>4</code> edges at selected nodes.
   */
  public byte getSphereOfAction()
  {
    return sphereOfAction;
  }

  public void setSphereOfAction(byte sphereOfAction)
  {
    this.sphereOfAction = sphereOfAction;
  }

  /**
   * Returns the distance that routes keep to the nodes and that parallel segments keep to each
   * other where there is room.
   */
  public int getMinimumDistance()
  {
    return minimumDistance;
  }

  /**
   * Returns whether the node is marked under {@link Layouter#SELECTED_NODES}; the edges at such
   * nodes are routed first.
   */
  public boolean isSelected(Node v)
  {
    DataProvider selected = v.getGraph().getDataProvider(Layouter.SELECTED_NODES);
    return selected != null && selected.getBool(v);
  }

  public boolean canLayout(LayoutGraph graph)
  {
    return canLayoutCore(graph);
  }

  public void doLayout(LayoutGraph graph)
  {
    doLayoutCore(graph);
    SelectionScope scope = new SelectionScope(graph, this);
    scope.checkSelectionProvider();
    scope.materializeSelection();
    this.graph = graph;
    EdgeList edges = routingOrder(scope.getSelectionEdges());
    if (!edges.isEmpty())
    {
      buildGrid(edges);
      List routes = new ArrayList();
      for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next())
      {
        Route r = findRoute(ec.edge());
        if (r != null)
        {
          write(r);
          routes.add(r);
        }
      }
      distribute(routes);
      for (Iterator it = routes.iterator(); it.hasNext();)
        write((Route) it.next());
    }
    scope.restore();
    this.graph = null;
    x1 = y1 = x2 = y2 = xs = ys = cost = null;
    inBox = inZone = used = prev = seen = null;
  }

  /**
   * Returns the selected edges node by node; at a node the edges with port constraints or at
   * selected nodes come first, then those whose other node is nearer.
   */
  private EdgeList routingOrder(DataProvider selection)
  {
    EdgeList order = new EdgeList();
    Set taken = new HashSet();
    NodeMap geometry = graph.createNodeMap();
    DistanceComparator byDistance = new DistanceComparator(null, geometry);
    Comparator byConstraint = new PortConstraintComparator(graph, this);
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
    {
      Node v = nc.node();
      YPoint center = graph.getCenter(v);
      EdgeList at = new EdgeList();
      for (EdgeCursor ec = v.edges(); ec.ok(); ec.next())
      {
        Edge e = ec.edge();
        if (selection.getBool(e) && taken.add(e))
        {
          at.add(e);
          geometry.set(e.opposite(v), new NodeGeometry(graph, e.opposite(v), center));
        }
      }
      byDistance.setNode(v);
      byDistance.setPoint(center);
      at.sort(byDistance);
      at.sort(byConstraint);
      order.addAll(at);
    }
    graph.disposeNodeMap(geometry);
    return order;
  }

  //////////////////////////////////////////////////////////////////////////////
  // the grid
  //////////////////////////////////////////////////////////////////////////////

  // collects the node boxes, the grid lines and what the grid moves run through
  private void buildGrid(EdgeList edges)
  {
    int n = graph.N();
    double d = minimumDistance;
    x1 = new double[n];
    y1 = new double[n];
    x2 = new double[n];
    y2 = new double[n];
    double[] gx = new double[3 * n + 8 * edges.size()];
    double[] gy = new double[gx.length];
    int k = 0;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next(), k += 3)
    {
      int v = nc.node().index();
      x1[v] = graph.getX(nc.node());
      y1[v] = graph.getY(nc.node());
      x2[v] = x1[v] + graph.getWidth(nc.node());
      y2[v] = y1[v] + graph.getHeight(nc.node());
      gx[k] = x1[v] - d;
      gx[k + 1] = (x1[v] + x2[v]) / 2;
      gx[k + 2] = x2[v] + d;
      gy[k] = y1[v] - d;
      gy[k + 1] = (y1[v] + y2[v]) / 2;
      gy[k + 2] = y2[v] + d;
    }
    // lines through the ports, for those that strong port constraints move off the middle
    int mx = k, my = k;
    for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next())
    {
      for (int end = 0; end < 2; end++)
      {
        Port[] ports = ports(ec.edge(), end == 0);
        for (int i = 0; i < ports.length; i++)
        {
          if (DX[ports[i].dir] == 0)
            gx[mx++] = ports[i].x;
          else
            gy[my++] = ports[i].y;
        }
      }
    }
    xs = lines(gx, mx);
    ys = lines(gy, my);

    int points = xs.length * ys.length;
    inBox = new int[2 * points];
    inZone = new int[2 * points];
    used = new int[2 * points];
    for (int v = 0; v < n; v++)
    {
      mark(inBox, x1[v], y1[v], x2[v], y2[v]);
      mark(inZone, x1[v] - d, y1[v] - d, x2[v] + d, y2[v] + d);
    }
    cost = new double[4 * points];
    prev = new int[4 * points];
    seen = new int[4 * points];
    round = 0;
  }

  // the first k values sorted, each once
  private static double[] lines(double[] a, int k)
  {
    Arrays.sort(a, 0, k);
    int m = 0;
    for (int i = 0; i < k; i++)
      if (m == 0 || a[i] != a[m - 1])
        a[m++] = a[i];
    double[] lines = new double[m];
    System.arraycopy(a, 0, lines, 0, m);
    return lines;
  }

  // index of the first line above v
  private static int above(double[] lines, double v)
  {
    int i = Arrays.binarySearch(lines, v);
    return i >= 0 ? i + 1 : -i - 1;
  }

  // counts the grid moves that run through the inside of the box
  private void mark(int[] count, double a1, double b1, double a2, double b2)
  {
    int nx = xs.length;
    for (int j = above(ys, b1); j < ys.length && ys[j] < b2; j++)
      for (int i = Math.max(above(xs, a1) - 1, 0); i < nx - 1 && xs[i] < a2; i++)
        count[2 * (j * nx + i)]++;
    for (int i = above(xs, a1); i < nx && xs[i] < a2; i++)
      for (int j = Math.max(above(ys, b1) - 1, 0); j < ys.length - 1 && ys[j] < b2; j++)
        count[2 * (j * nx + i) + 1]++;
  }

  // index of the move from grid point (i,j) in direction dir
  private int move(int i, int j, int dir)
  {
    int nx = xs.length;
    switch (dir)
    {
      case 0:
        return 2 * (j * nx + i);
      case 1:
        return 2 * (j * nx + i) + 1;
      case 2:
        return 2 * (j * nx + i - 1);
      default:
        return 2 * ((j - 1) * nx + i) + 1;
    }
  }

  // whether the move from (i,j) in direction dir runs through the inside of v's box grown by m
  private boolean crosses(Node v, double m, int i, int j, int dir)
  {
    int k = v.index();
    double xa = Math.min(xs[i], xs[i + DX[dir]]), xb = Math.max(xs[i], xs[i + DX[dir]]);
    double ya = Math.min(ys[j], ys[j + DY[dir]]), yb = Math.max(ys[j], ys[j + DY[dir]]);
    return xa < x2[k] + m && xb > x1[k] - m && ya < y2[k] + m && yb > y1[k] - m;
  }

  //////////////////////////////////////////////////////////////////////////////
  // routing one edge
  //////////////////////////////////////////////////////////////////////////////

  /** A place on a node side where a route may end, with the stub that leaves it. */
  static class Port
  {
    // outward direction of the side
    int dir;
    // the point on the border
    double x, y;
  }

  /**
   * The ports that an edge end may take: the middle of each side its port constraint allows, or
   * the constraint's point moved onto the side for a strong one.
   */
  private Port[] ports(Edge e, boolean source)
  {
    Node v = source ? e.source() : e.target();
    int k = v.index();
    PortConstraint pc = source ? PortConstraint.getSPC(graph, e) : PortConstraint.getTPC(graph, e);
    int sides = pc == null ? 0 : pc.getSide();
    YPoint p = source ? graph.getSourcePointAbs(e) : graph.getTargetPointAbs(e);
    double px = (x1[k] + x2[k]) / 2, py = (y1[k] + y2[k]) / 2;
    if (pc != null && pc.isStrong())
    {
      px = Math.max(x1[k], Math.min(x2[k], p.x));
      py = Math.max(y1[k], Math.min(y2[k], p.y));
    }
    List list = new ArrayList();
    for (int dir = 0; dir < 4; dir++)
    {
      if (sides == 0 || (sides & SIDE[dir]) != 0)
      {
        Port port = new Port();
        port.dir = dir;
        port.x = DX[dir] > 0 ? x2[k] : DX[dir] < 0 ? x1[k] : px;
        port.y = DY[dir] > 0 ? y2[k] : DY[dir] < 0 ? y1[k] : py;
        list.add(port);
      }
    }
    return (Port[]) list.toArray(new Port[list.size()]);
  }

  // the search state at the end of the port's stub, heading outward
  private int state(Port port)
  {
    double d = minimumDistance;
    int i = Arrays.binarySearch(xs, port.x + DX[port.dir] * d);
    int j = Arrays.binarySearch(ys, port.y + DY[port.dir] * d);
    return 4 * (j * xs.length + i) + port.dir;
  }

  /**
   * Finds the cheapest route of the edge (A* over grid points and directions) and marks the grid
   * moves it takes as used.
   */
  private Route findRoute(Edge e)
  {
    Node s = e.source(), t = e.target();
    Port[] from = ports(e, true), to = ports(e, false);
    int[] goals = new int[to.length];
    for (int k = 0; k < to.length; k++)
      goals[k] = state(to[k]) / 4;
    double d = minimumDistance;
    double bend = 3 * d;
    int nx = xs.length;
    round++;
    PriorityQueue queue = new PriorityQueue(64, QUEUE_ORDER);
    for (int k = 0; k < from.length; k++)
      reach(queue, state(from[k]), d, -1, goals);

    double best = Double.MAX_VALUE;
    int bestState = -1;
    Port bestPort = null;
    while (!queue.isEmpty())
    {
      double[] entry = (double[]) queue.poll();
      if (entry[0] >= best)
        break;
      int st = (int) entry[1];
      double c = entry[2];
      if (c > cost[st])
        continue;
      int dir = st % 4, i = (st / 4) % nx, j = st / 4 / nx;
      // enter the target through the stub of a port
      for (int k = 0; k < to.length; k++)
      {
        if (goals[k] == st / 4 && dir != to[k].dir)
        {
          double total = c + d + (dir == (to[k].dir + 2) % 4 ? 0 : bend);
          if (total < best)
          {
            best = total;
            bestState = st;
            bestPort = to[k];
          }
        }
      }
      for (int nd = 0; nd < 4; nd++)
      {
        int ni = i + DX[nd], nj = j + DY[nd];
        if (nd == (dir + 2) % 4 || ni < 0 || nj < 0 || ni >= nx || nj >= ys.length)
          continue;
        int mv = move(i, j, nd);
        double len = Math.abs(xs[ni] - xs[i]) + Math.abs(ys[nj] - ys[j]);
        int zones = inZone[mv];
        if (crosses(s, d, i, j, nd))
          zones--;
        if (t != s && crosses(t, d, i, j, nd))
          zones--;
        double next = c + len + (nd == dir ? 0 : bend)
            + inBox[mv] * 1000 * (len + d) + zones * 4 * len + used[mv] * len;
        reach(queue, 4 * (nj * nx + ni) + nd, next, st, goals);
      }
    }
    if (bestState < 0)
    {
      D.bug("no route for " + e);
      return null;
    }

    // collect the points backwards, from the target port to the source port
    List points = new ArrayList();
    points.add(new YPoint(bestPort.x, bestPort.y));
    int st = bestState;
    for (; prev[st] >= 0; st = prev[st])
    {
      int p = prev[st] / 4;
      points.add(new YPoint(xs[st / 4 % nx], ys[st / 4 / nx]));
      used[move(p % nx, p / nx, st % 4)]++;
    }
    points.add(new YPoint(xs[st / 4 % nx], ys[st / 4 / nx]));
    for (int k = 0; k < from.length; k++)
      if (state(from[k]) == st)
        points.add(new YPoint(from[k].x, from[k].y));
    Collections.reverse(points);
    return new Route(e, points);
  }

  // records a cheaper way to the state
  private void reach(PriorityQueue queue, int st, double c, int from, int[] goals)
  {
    if (seen[st] == round && cost[st] <= c)
      return;
    seen[st] = round;
    cost[st] = c;
    prev[st] = from;
    // the estimate adds the distance to the nearest goal and the stub into the target
    double x = xs[st / 4 % xs.length], y = ys[st / 4 / xs.length];
    double rest = Double.MAX_VALUE;
    for (int k = 0; k < goals.length; k++)
      rest = Math.min(rest, Math.abs(x - xs[goals[k] % xs.length])
                      + Math.abs(y - ys[goals[k] / xs.length]));
    queue.add(new double[] {c + rest + minimumDistance, st, c});
  }

  // writes the route into the edge's layout
  private void write(Route r)
  {
    int n = r.x.length;
    EdgeLayout el = graph.getLayout(r.e);
    el.clearPoints();
    for (int i = 1; i < n - 1; i++)
      el.addPoint(r.x[i], r.y[i]);
    graph.setSourcePointAbs(r.e, new YPoint(r.x[0], r.y[0]));
    graph.setTargetPointAbs(r.e, new YPoint(r.x[n - 1], r.y[n - 1]));
  }

  /** The path of a routed edge, from its source port to its target port, without straight bends. */
  static class Route
  {
    Edge e;
    double[] x, y;

    Route(Edge e, List points)
    {
      this.e = e;
      List path = new ArrayList();
      for (Iterator it = points.iterator(); it.hasNext();)
      {
        YPoint q = (YPoint) it.next();
        int n = path.size();
        if (n > 0 && q.equals(path.get(n - 1)))
          continue;
        if (n > 1)
        {
          YPoint a = (YPoint) path.get(n - 2), b = (YPoint) path.get(n - 1);
          if ((a.x == b.x && b.x == q.x) || (a.y == b.y && b.y == q.y))
            path.remove(n - 1);
        }
        path.add(q);
      }
      x = new double[path.size()];
      y = new double[path.size()];
      for (int i = 0; i < x.length; i++)
      {
        x[i] = ((YPoint) path.get(i)).x;
        y[i] = ((YPoint) path.get(i)).y;
      }
    }
  }

  //////////////////////////////////////////////////////////////////////////////
  // spreading parallel segments
  //////////////////////////////////////////////////////////////////////////////

  /** Segment i of a route, from point i to point i+1. */
  static class Piece implements Comparable
  {
    Route r;
    int i;
    boolean vertical;
    double coord, from, to;
    // the nodes whose ports the segment ends at
    Node source, target;
    // where the segments at its ends lead: -1 to lower, 1 to higher coordinates, summed
    int turns;
    ChannelRegion.Segment seg;

    Piece(Route r, int i)
    {
      this.r = r;
      this.i = i;
      double[] c = r.x, a = r.y;
      vertical = r.x[i] == r.x[i + 1];
      if (!vertical)
      {
        c = r.y;
        a = r.x;
      }
      coord = c[i];
      from = Math.min(a[i], a[i + 1]);
      to = Math.max(a[i], a[i + 1]);
      if (i == 0)
        source = r.e.source();
      else
        turns += sign(c[i - 1] - coord);
      if (i + 2 == c.length)
        target = r.e.target();
      else
        turns += sign(c[i + 2] - coord);
    }

    private static int sign(double v)
    {
      return v < 0 ? -1 : v > 0 ? 1 : 0;
    }

    // by from
    public int compareTo(Object o)
    {
      return Double.compare(from, ((Piece) o).from);
    }
  }

  /** Orders pieces by their edges, or by their turns without an edge comparator. */
  static class PieceOrder implements Comparator
  {
    private Comparator edgeOrder;

    PieceOrder(Comparator edgeOrder)
    {
      this.edgeOrder = edgeOrder;
    }

    public int compare(Object o1, Object o2)
    {
      Piece p1 = (Piece) o1, p2 = (Piece) o2;
      return edgeOrder != null ? edgeOrder.compare(p1.r.e, p2.r.e) : p1.turns - p2.turns;
    }
  }

  /**
   * Spreads the segments that lie on one line and overlap over their channel, at most the
   * minimum distance apart.
   */
  private void distribute(List routes)
  {
    Map lines = new HashMap();
    for (Iterator it = routes.iterator(); it.hasNext();)
    {
      Route r = (Route) it.next();
      for (int i = 0; i + 1 < r.x.length; i++)
      {
        Piece p = new Piece(r, i);
        Object key = (p.vertical ? "x" : "y") + p.coord;
        List line = (List) lines.get(key);
        if (line == null)
          lines.put(key, line = new ArrayList());
        line.add(p);
      }
    }
    NodeRegister alongX = new NodeRegister(graph, true);
    NodeRegister alongY = new NodeRegister(graph, false);
    for (Iterator it = lines.values().iterator(); it.hasNext();)
    {
      List line = (List) it.next();
      Collections.sort(line);
      List channel = new ArrayList();
      double to = 0;
      for (Iterator pt = line.iterator(); pt.hasNext();)
      {
        Piece p = (Piece) pt.next();
        if (!channel.isEmpty() && p.from > to)
        {
          spread(channel, p.vertical ? alongX : alongY);
          channel.clear();
        }
        if (channel.isEmpty() || p.to > to)
          to = p.to;
        channel.add(p);
      }
      spread(channel, ((Piece) channel.get(0)).vertical ? alongX : alongY);
    }
  }

  // spreads the overlapping pieces of one line over the free space beside it
  private void spread(List channel, NodeRegister register)
  {
    if (channel.size() < 2)
      return;
    Piece first = (Piece) channel.get(0);
    boolean vertical = first.vertical;
    double c = first.coord, d = minimumDistance;
    double from = first.from, to = first.to;
    // room for the tracks where no node bounds the channel
    double lo = c - channel.size() * d, hi = c + channel.size() * d;
    // a node whose ports all pieces end at
    Node at = first.source != null ? first.source : first.target;
    Set ports = new HashSet();
    for (Iterator it = channel.iterator(); it.hasNext();)
    {
      Piece p = (Piece) it.next();
      to = Math.max(to, p.to);
      Node[] ends = {p.source, p.target};
      for (int k = 0; k < 2; k++)
      {
        // a port stays on its side
        if (ends[k] != null)
        {
          int v = ends[k].index();
          ports.add(ends[k]);
          lo = Math.max(lo, vertical ? x1[v] : y1[v]);
          hi = Math.min(hi, vertical ? x2[v] : y2[v]);
        }
      }
      if (p.source != at && p.target != at)
        at = null;
    }
    // the other nodes beside the pieces or near their ends bound the channel
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
    {
      int v = nc.node().index();
      double a1 = vertical ? y1[v] : x1[v], a2 = vertical ? y2[v] : x2[v];
      double b1 = vertical ? x1[v] : y1[v], b2 = vertical ? x2[v] : y2[v];
      if (a1 < to + d && a2 > from - d && !ports.contains(nc.node()))
      {
        if (b2 <= c)
          lo = Math.max(lo, b2);
        else if (b1 >= c)
          hi = Math.min(hi, b1);
        else
          return; // the line runs through the node
      }
    }
    if (lo > c || hi < c)
      return;

    if (at != null)
    {
      // ports at one side: by the other nodes, then by the way the paths leave
      Collections.sort(channel, new PieceOrder(new OppositeNodeComparator(at, register)));
      Collections.sort(channel, new PieceOrder(new PathOrderComparator(graph, at)));
    }
    else
    {
      Collections.sort(channel, new PieceOrder(null));
    }
    // vertical pieces lie in a horizontal region, whose coordinates are x values
    ChannelRegion region = new ChannelRegion(lo, hi, from, to, vertical);
    for (Iterator it = channel.iterator(); it.hasNext();)
    {
      Piece p = (Piece) it.next();
      region.addSegment(p.r.e, c, p.from, p.to);
      p.seg = region.findLastSegment(p.r.e);
    }
    List segments = new ArrayList();
    for (YCursor yc = region.segmentCursor(); yc.ok(); yc.next())
      segments.add(yc.current());
    int k = segments.size();
    if (k < 2)
      return;
    double spacing = Math.min(d, (hi - lo) / (k + 1));
    double start = Math.min(Math.max(c - (k - 1) * spacing / 2, lo + spacing), hi - k * spacing);
    for (int n = 0; n < k; n++)
      region.moveSegment((ChannelRegion.Segment) segments.get(n), start + n * spacing);
    for (Iterator it = channel.iterator(); it.hasNext();)
    {
      Piece p = (Piece) it.next();
      double[] coords = vertical ? p.r.x : p.r.y;
      coords[p.i] = coords[p.i + 1] = p.seg.coord;
    }
  }
}
