package y.view;

import java.awt.geom.Rectangle2D;

import y.base.Node;

/**
 * A label of a node, placed inside or around the node's box by its model and position.
 */
public class NodeLabel extends YLabel {
  /** Models: the positions a label may take. */
  public static final byte CORNERS = 0;
  public static final byte INTERNAL = 1;
  public static final byte SANDWICH = 2;
  public static final byte SIDES = 3;
  public static final byte FREE = 4;
  public static final byte EIGHT_POS = 5;

  /** Positions inside the box. */
  public static final byte CENTER = 100;
  public static final byte BOTTOM = 101;
  public static final byte TOP = 102;
  public static final byte LEFT = 115;
  public static final byte RIGHT = 116;
  public static final byte TOP_LEFT = 117;
  public static final byte TOP_RIGHT = 118;
  public static final byte BOTTOM_LEFT = 119;
  public static final byte BOTTOM_RIGHT = 120;

  /** Positions outside the box. */
  public static final byte NW = 104;
  public static final byte NE = 105;
  public static final byte SE = 106;
  public static final byte SW = 107;
  public static final byte N = 108;
  public static final byte S = 109;
  public static final byte E = 110;
  public static final byte W = 111;

  /** Size policies: the label fits its content, or is as wide or as high as the node. */
  public static final byte AUTOSIZE_CONTENT = 0;
  public static final byte AUTOSIZE_NODE_WIDTH = 1;
  public static final byte AUTOSIZE_NODE_HEIGHT = 2;

  /**
   * The positions and, at the same index, their places on each axis: 0 outside before the box,
   * 1 inside at its start, 2 centered, 3 inside at its end, 4 outside after it.
   */
  private static final byte[] POSITIONS = {CENTER, BOTTOM, TOP, LEFT, RIGHT, TOP_LEFT, TOP_RIGHT,
      BOTTOM_LEFT, BOTTOM_RIGHT, NW, NE, SE, SW, N, S, E, W};
  private static final String PLACES = "22 23 21 12 32 11 31 13 33 00 40 44 04 20 24 42 02";

  NodeRealizer realizer;
  private double offsetX;
  private double offsetY;
  private double distance = 4;
  private byte autoSizePolicy = AUTOSIZE_CONTENT;

  /** Creates a label in the middle of its node. */
  public NodeLabel() {
    model = INTERNAL;
    position = CENTER;
  }

  /** Creates a label like <code>src</code>, not yet bound to a realizer. */
  public NodeLabel(NodeLabel src) {
    super(src);
    offsetX = src.offsetX;
    offsetY = src.offsetY;
    distance = src.distance;
    autoSizePolicy = src.autoSizePolicy;
  }

  /** Returns the realizer the label belongs to, or <code>null</code>. */
  public NodeRealizer getRealizer() {
    return realizer;
  }

  /** Returns the node the label belongs to, or <code>null</code>. */
  public Node getNode() {
    return realizer != null ? realizer.getNode() : null;
  }

  /** Sets the offset of the label from the node's upper left corner, used by the free model. */
  public void setOffset(double dx, double dy) {
    offsetX = dx;
    offsetY = dy;
  }

  /** Sets the distance of the label from the node's border. */
  public void setDistance(double distance) {
    this.distance = distance;
  }

  public double getDistance() {
    return distance;
  }

  public void setAutoSizePolicy(byte policy) {
    autoSizePolicy = policy;
  }

  public byte getAutoSizePolicy() {
    return autoSizePolicy;
  }

  Rectangle2D.Double placeBox(double width, double height) {
    if (realizer == null) {
      return null;
    }
    NodeRealizer r = realizer;
    double w = autoSizePolicy == AUTOSIZE_NODE_WIDTH ? r.getWidth() : width;
    double h = autoSizePolicy == AUTOSIZE_NODE_HEIGHT ? r.getHeight() : height;
    if (model == FREE) {
      return new Rectangle2D.Double(r.getX() + offsetX, r.getY() + offsetY, w, h);
    }
    int i = 0;
    while (i < POSITIONS.length - 1 && POSITIONS[i] != position) {
      i++;
    }
    return new Rectangle2D.Double(place(PLACES.charAt(3 * i) - '0', r.getX(), r.getWidth(), w),
                                  place(PLACES.charAt(3 * i + 1) - '0', r.getY(), r.getHeight(), h), w, h);
  }

  /** Returns the start of the label on one axis, for the place code, the node's start and size. */
  private double place(int code, double start, double size, double labelSize) {
    switch (code) {
      case 0:
        return start - labelSize - distance;
      case 1:
        return start + distance;
      case 3:
        return start + size - labelSize - distance;
      case 4:
        return start + size + distance;
      default:
        return start + (size - labelSize) / 2;
    }
  }
}
