package y.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import y.base.Node;
import y.layout.NodeLayout;

/**
 * The visual state of a node and how it is painted: its box, colours, line, selection,
 * visibility and labels. A realizer is also the node's layout in its {@link Graph2D}.
 */
public abstract class NodeRealizer implements NodeLayout {
  /** Side of the square selection handles, in world units. */
  static final double HOT_SPOT_SIZE = 5;

  Node node;
  private double x;
  private double y;
  private double width = 30;
  private double height = 30;
  private Color fillColor = new Color(255, 204, 0);
  private Color fillColor2;
  private Color lineColor = Color.black;
  private LineType lineType = LineType.LINE_1;
  private boolean transparent;
  private boolean selected;
  private boolean visible = true;
  private byte layer;
  private final List labels = new ArrayList(1);

  public NodeRealizer() {
  }

  /**
   * Creates a realizer with the box, colours, line, flags and labels of <code>src</code>.
   */
  public NodeRealizer(NodeRealizer src) {
    x = src.getX();
    y = src.getY();
    width = src.getWidth();
    height = src.getHeight();
    fillColor = src.getFillColor();
    fillColor2 = src.getFillColor2();
    lineColor = src.getLineColor();
    lineType = src.getLineType();
    transparent = src.isTransparent();
    selected = src.isSelected();
    visible = src.isVisible();
    layer = src.getLayer();
    for (int i = 0; i < src.labelCount(); i++) {
      addLabel(new NodeLabel(src.getLabel(i)));
    }
  }

  /**
   * Returns a new realizer of this realizer's class, set up like <code>src</code>.
   */
  public abstract NodeRealizer createCopy(NodeRealizer src);

  /**
   * Returns a copy of this realizer.
   */
  public NodeRealizer createCopy() {
    return createCopy(this);
  }

  /**
   * Returns the node this realizer is bound to, or <code>null</code>.
   */
  public Node getNode() {
    return node;
  }

  /** Binds the realizer to the node; called by the graph. */
  void setNode(Node v) {
    node = v;
  }

  /**
   * Paints the node with its selection handles, if it is selected, and its labels.
   */
  public abstract void paint(Graphics2D g);

  /**
   * Paints the node in a fast, plain way, without handles or labels.
   */
  public abstract void paintSloppy(Graphics2D g);

  /**
   * Paints the selection handles at the corners and the side middles of the box.
   */
  public void paintHotSpots(Graphics2D g) {
    g.setColor(Color.black);
    double s = HOT_SPOT_SIZE;
    for (int i = 0; i < 9; i++) {
      if (i != 4) {
        g.fill(new Rectangle2D.Double(getX() + (i % 3) * getWidth() / 2 - s / 2,
                                      getY() + (i / 3) * getHeight() / 2 - s / 2, s, s));
      }
    }
  }

  /**
   * Paints the labels.
   */
  public void paintText(Graphics2D g) {
    for (int i = 0; i < labelCount(); i++) {
      getLabel(i).paint(g);
    }
  }

  /**
   * Returns whether the point lies in the box of the node.
   */
  public boolean contains(double px, double py) {
    return px >= getX() && py >= getY() && px <= getX() + getWidth() && py <= getY() + getHeight();
  }

  public int labelCount() {
    return labels.size();
  }

  public NodeLabel getLabel(int i) {
    return (NodeLabel) labels.get(i);
  }

  /**
   * Returns the first label, which is created if there is none.
   */
  public NodeLabel getLabel() {
    if (labels.isEmpty()) {
      addLabel(new NodeLabel());
    }
    return getLabel(0);
  }

  public void addLabel(NodeLabel label) {
    label.realizer = this;
    labels.add(label);
  }

  /**
   * Sets the text of the first label.
   */
  public void setLabelText(String text) {
    getLabel().setText(text);
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public double getWidth() {
    return width;
  }

  public double getHeight() {
    return height;
  }

  public double getCenterX() {
    return getX() + getWidth() / 2;
  }

  public double getCenterY() {
    return getY() + getHeight() / 2;
  }

  /** Moves the upper left corner to the given point. */
  public void setLocation(double x, double y) {
    this.x = x;
    this.y = y;
  }

  /** Sets the size; the upper left corner stays. */
  public void setSize(double width, double height) {
    this.width = width;
    this.height = height;
  }

  public void setCenter(double cx, double cy) {
    setLocation(cx - getWidth() / 2, cy - getHeight() / 2);
  }

  public Color getFillColor() {
    return fillColor;
  }

  public void setFillColor(Color c) {
    fillColor = c;
  }

  /** Returns the second fill colour, of a gradient; or <code>null</code>. */
  public Color getFillColor2() {
    return fillColor2;
  }

  public void setFillColor2(Color c) {
    fillColor2 = c;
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

  /** Returns whether the node is painted without fill. */
  public boolean isTransparent() {
    return transparent;
  }

  public void setTransparent(boolean transparent) {
    this.transparent = transparent;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  /** Returns the paint layer: 0 is painted first, 1 above it. */
  public byte getLayer() {
    return layer;
  }

  public void setLayer(byte layer) {
    this.layer = layer;
  }
}
