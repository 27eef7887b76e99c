package y.view;

import java.awt.Graphics2D;

/**
 * A node realizer whose painting is done by a {@link Painter}.
 */
public class GenericNodeRealizer extends NodeRealizer {
  private final Painter painter;

  public GenericNodeRealizer(Painter painter) {
    this.painter = painter;
  }

  /**
   * Creates a realizer set up like <code>src</code> that paints through the given painter.
   */
  public GenericNodeRealizer(NodeRealizer src, Painter painter) {
    super(src);
    this.painter = painter;
  }

  /** Returns a copy of <code>src</code> that paints through the painter of <code>src</code>, if it has one, else this one's. */
  public NodeRealizer createCopy(NodeRealizer src) {
    return new GenericNodeRealizer(src, src instanceof GenericNodeRealizer ? ((GenericNodeRealizer) src).painter : painter);
  }

  public void paint(Graphics2D g) {
    painter.paint(this, g);
  }

  public void paintSloppy(Graphics2D g) {
    painter.paintSloppy(this, g);
  }

  /**
   * Paints a node on behalf of a {@link GenericNodeRealizer}.
   */
  public interface Painter {
    /** Paints the node, with its selection handles and labels. */
    void paint(NodeRealizer context, Graphics2D g);

    /** Paints the node in a fast, plain way. */
    void paintSloppy(NodeRealizer context, Graphics2D g);
  }
}
