package y.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import y.base.Edge;
import y.geom.YPoint;
import y.layout.EdgeLayout;

/**
 * The visual state of an edge and how it is painted: a path from its source port through
 * its bends to its target port, its line and its labels. A realizer is also the edge's layout in
 * its {@link Graph2D}: the ports are the end points relative to the node centers.
 */
public abstract class EdgeRealizer implements EdgeLayout {
  Edge edge;
  private final Port sourcePort = new Port();
  private final Port targetPort = new Port();
  private final List bends = new ArrayList();
  private Color lineColor = Color.black;
  private LineType lineType = LineType.LINE_1;
  private byte layer;
  private final List labels = new ArrayList(1);

  public EdgeRealizer() {
  }

  /**
   * Creates a realizer with the ports, bends, line and labels of <code>src</code>.
   */
  public EdgeRealizer(EdgeRealizer src) {
    setSourcePoint(src.getSourcePoint());
    setTargetPoint(src.getTargetPoint());
    for (int i = 0; i < src.bendCount(); i++) {
      appendBend(src.getBend(i).getX(), src.getBend(i).getY());
    }
    lineColor = src.getLineColor();
    lineType = src.getLineType();
    layer = src.getLayer();
    for (int i = 0; i < src.labelCount(); i++) {
      addLabel(new EdgeLabel(src.getLabel(i)));
    }
  }

  /** Returns a copy of this realizer. */
  public abstract EdgeRealizer createCopy();

  /**
   * Adds the lines through the given points, the path of the edge, to <code>path</code>.
   */
  protected abstract void calcPath(GeneralPath path, Point2D[] points);

  /** Returns the edge this realizer is bound to, or <code>null</code>. */
  public Edge getEdge() {
    return edge;
  }

  /**
   * Returns the source point, the bends and the target point, in world coordinates.
   */
  Point2D[] getPathPoints() {
    YPoint[] path = ((Graph2D) edge.getGraph()).getPath(edge).toArray();
    Point2D[] p = new Point2D[path.length];
    for (int i = 0; i < path.length; i++) {
      p[i] = new Point2D.Double(path[i].x, path[i].y);
    }
    return p;
  }

  /**
   * Paints the path of the edge and its labels. The end nodes, painted later, cover the path's
   * parts inside them.
   */
  public void paint(Graphics2D g) {
    GeneralPath path = new GeneralPath();
    calcPath(path, getPathPoints());
    g.setColor(getLineColor());
    g.setStroke(getLineType());
    g.draw(path);
    for (int i = 0; i < labelCount(); i++) {
      getLabel(i).paint(g);
    }
  }

  public Port getSourcePort() {
    return sourcePort;
  }

  public int bendCount() {
    return bends.size();
  }

  /** Returns the number of bends the edge's shape needs; a polyline needs none. */
  public int getMinBendCount() {
    return 0;
  }

  public Bend getBend(int i) {
    return (Bend) bends.get(i);
  }

  /** Adds a bend at the end of the path, before the target. */
  public Bend appendBend(double x, double y) {
    Bend b = new Bend(x, y);
    bends.add(b);
    return b;
  }

  public void removeBend(Bend b) {
    bends.remove(b);
  }

  public int pointCount() {
    return bendCount();
  }

  public YPoint getPoint(int i) {
    return new YPoint(getBend(i).getX(), getBend(i).getY());
  }

  public void setPoint(int i, double x, double y) {
    getBend(i).moveTo(x, y);
  }

  public void addPoint(double x, double y) {
    appendBend(x, y);
  }

  public void clearPoints() {
    bends.clear();
  }

  public YPoint getSourcePoint() {
    return new YPoint(sourcePort.getOffsetX(), sourcePort.getOffsetY());
  }

  public void setSourcePoint(YPoint p) {
    sourcePort.setOffsets(p.x, p.y);
  }

  public YPoint getTargetPoint() {
    return new YPoint(targetPort.getOffsetX(), targetPort.getOffsetY());
  }

  public void setTargetPoint(YPoint p) {
    targetPort.setOffsets(p.x, p.y);
  }

  public int labelCount() {
    return labels.size();
  }

  public EdgeLabel getLabel(int i) {
    return (EdgeLabel) labels.get(i);
  }

  /**
   * Returns the first label, which is created if there is none.
   */
  public EdgeLabel getLabel() {
    if (labels.isEmpty()) {
      addLabel(new EdgeLabel());
    }
    return getLabel(0);
  }

  public void addLabel(EdgeLabel label) {
    label.realizer = this;
    labels.add(label);
  }

  public Color getLineColor() {
    return lineColor;
  }

  public void setLineColor(Color c) {
    lineColor = c;
  }

  public LineType getLineType() {
    return lineType;
  }

  public void setLineType(LineType t) {
    lineType = t;
  }

  /** Returns the paint layer: 0 is painted first, 1 above it. */
  public byte getLayer() {
    return layer;
  }

  public void setLayer(byte layer) {
    this.layer = layer;
  }
}
