/*
 * Holds a list of node realizers and forwards painting, hit tests, labels, box, colours, line and
 * flags to one of them, the delegate, so switching the delegate changes the node's whole look and
 * geometry at once. The other held realizers keep their own state meanwhile. The graph binds the
 * proxy to a node through setNode, which passes that node on to every held realizer; addRealizer
 * and setRealizer bind new ones to the proxy's current node.
 */
package y.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import y.base.Node;

/**
 * Holds several realizers for one node, for instance the open and the closed look of a group,
 * and hands everything to the current one, its delegate.
 */
public class ProxyShapeNodeRealizer extends ShapeNodeRealizer {
  private final List realizers = new ArrayList(2);
  /**
   * Null only until the first addRealizer; both constructors add at least one realizer and none is
   * ever removed, so the forwarding methods find it set.
   */
  private NodeRealizer delegate;

  /**
   * Creates a proxy whose only realizer, its delegate, is a plain shape realizer.
   */
  public ProxyShapeNodeRealizer() {
    // The proxy's node is still null here, so this realizer stays unbound until the graph calls
    // setNode.
    addRealizer(new ShapeNodeRealizer());
  }

  /**
   * Creates a proxy holding copies of the realizers of <code>src</code>, if it is a proxy,
   * else one copy of <code>src</code>.
   */
  public ProxyShapeNodeRealizer(NodeRealizer src) {
    if (src instanceof ProxyShapeNodeRealizer) {
      ProxyShapeNodeRealizer p = (ProxyShapeNodeRealizer) src;
      // Copies are appended in order, so copy i matches source realizer i. Example: source [A, B]
      // with delegate B makes A' the delegate on the first add, then B' replaces it; if the source
      // delegate is not in its list, A' stays the delegate.
      for (int i = 0; i < p.realizerCount(); i++) {
        addRealizer(p.getRealizer(i).createCopy());
        if (p.getRealizer(i) == p.getRealizerDelegate()) {
          setRealizerDelegate(getRealizer(i));
        }
      }
    } else {
      addRealizer(src.createCopy());
    }
  }

  public NodeRealizer createCopy(NodeRealizer src) {
    return new ProxyShapeNodeRealizer(src);
  }

  /** Adds a realizer; the first one added becomes the delegate. */
  public void addRealizer(NodeRealizer r) {
    // Binding to the proxy's node keeps a realizer added after the proxy joined a graph on the
    // same node as the others.
    r.setNode(node);
    realizers.add(r);
    if (delegate == null) {
      delegate = r;
    }
  }

  public int realizerCount() {
    return realizers.size();
  }

  public NodeRealizer getRealizer(int i) {
    return (NodeRealizer) realizers.get(i);
  }

  /** Replaces the i-th realizer; the delegate stays the same object. */
  public void setRealizer(int i, NodeRealizer r) {
    r.setNode(node);
    realizers.set(i, r);
  }

  public NodeRealizer getRealizerDelegate() {
    return delegate;
  }

  public void setRealizerDelegate(NodeRealizer r) {
    delegate = r;
  }

  /**
   * Graph2D.setRealizer calls this; passing the node on lets each held realizer, and through it
   * its labels' getNode, report the right node whichever one is the delegate.
   */
  void setNode(Node v) {
    super.setNode(v);
    for (int i = 0; i < realizerCount(); i++) {
      getRealizer(i).setNode(v);
    }
  }

  public void paint(Graphics2D g) {
    delegate.paint(g);
  }

  public void paintSloppy(Graphics2D g) {
    delegate.paintSloppy(g);
  }

  public void paintHotSpots(Graphics2D g) {
    delegate.paintHotSpots(g);
  }

  public void paintText(Graphics2D g) {
    delegate.paintText(g);
  }

  public boolean contains(double px, double py) {
    return delegate.contains(px, py);
  }

  public int labelCount() {
    return delegate.labelCount();
  }

  public NodeLabel getLabel(int i) {
    return delegate.getLabel(i);
  }

  public NodeLabel getLabel() {
    return delegate.getLabel();
  }

  public void addLabel(NodeLabel label) {
    delegate.addLabel(label);
  }

  /**
   * Inherited methods such as getCenterX, setCenter and setLabelText go through these overrides,
   * so they too read and change the delegate.
   */
  public double getX() {
    return delegate.getX();
  }

  public double getY() {
    return delegate.getY();
  }

  public double getWidth() {
    return delegate.getWidth();
  }

  public double getHeight() {
    return delegate.getHeight();
  }

  public void setLocation(double x, double y) {
    delegate.setLocation(x, y);
  }

  public void setSize(double width, double height) {
    delegate.setSize(width, height);
  }

  public Color getFillColor() {
    return delegate.getFillColor();
  }

  public void setFillColor(Color c) {
    delegate.setFillColor(c);
  }

  public Color getFillColor2() {
    return delegate.getFillColor2();
  }

  public void setFillColor2(Color c) {
    delegate.setFillColor2(c);
  }

  public Color getLineColor() {
    return delegate.getLineColor();
  }

  public void setLineColor(Color c) {
    delegate.setLineColor(c);
  }

  public LineType getLineType() {
    return delegate.getLineType();
  }

  public void setLineType(LineType t) {
    delegate.setLineType(t);
  }

  public boolean isTransparent() {
    return delegate.isTransparent();
  }

  public void setTransparent(boolean transparent) {
    delegate.setTransparent(transparent);
  }

  public boolean isSelected() {
    return delegate.isSelected();
  }

  public void setSelected(boolean selected) {
    delegate.setSelected(selected);
  }

  public boolean isVisible() {
    return delegate.isVisible();
  }

  public void setVisible(boolean visible) {
    delegate.setVisible(visible);
  }

  public byte getLayer() {
    return delegate.getLayer();
  }

  public void setLayer(byte layer) {
    delegate.setLayer(layer);
  }
}
