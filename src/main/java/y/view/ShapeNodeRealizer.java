package y.view;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * A node painted as a geometric shape filling its box.
 */
public class ShapeNodeRealizer extends NodeRealizer {
  public static final byte RECT = 0;
  public static final byte ROUND_RECT = 1;
  public static final byte ELLIPSE = 2;

  private byte shapeType = RECT;

  public ShapeNodeRealizer() {
  }

  /**
   * Creates a realizer set up like <code>src</code>, with its shape if it has one.
   */
  public ShapeNodeRealizer(NodeRealizer src) {
    super(src);
    if (src instanceof ShapeNodeRealizer) {
      shapeType = ((ShapeNodeRealizer) src).getShapeType();
    }
  }

  public NodeRealizer createCopy(NodeRealizer src) {
    return new ShapeNodeRealizer(src);
  }

  public byte getShapeType() {
    return shapeType;
  }

  /** Sets the shape: {@link #RECT}, {@link #ROUND_RECT} or {@link #ELLIPSE}. */
  public void setShapeType(byte type) {
    shapeType = type;
  }

  /** Returns the shape of the node's box. */
  Shape getShape() {
    switch (getShapeType()) {
      case ROUND_RECT:
        return new RoundRectangle2D.Double(getX(), getY(), getWidth(), getHeight(), 10, 10);
      case ELLIPSE:
        return new Ellipse2D.Double(getX(), getY(), getWidth(), getHeight());
      default:
        return new Rectangle2D.Double(getX(), getY(), getWidth(), getHeight());
    }
  }

  public void paint(Graphics2D g) {
    if (isVisible()) {
      paintSloppy(g);
      if (getLineColor() != null) {
        g.setColor(getLineColor());
        g.setStroke(getLineType());
        g.draw(getShape());
      }
      if (isSelected()) {
        paintHotSpots(g);
      }
      paintText(g);
    }
  }

  /** Fills the shape. */
  public void paintSloppy(Graphics2D g) {
    if (isVisible() && !isTransparent() && getFillColor() != null) {
      g.setColor(getFillColor());
      g.fill(getShape());
    }
  }
}
