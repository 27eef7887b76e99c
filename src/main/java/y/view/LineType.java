package y.view;

import java.awt.BasicStroke;

/**
 * The line style of nodes and edges.
 */
public class LineType extends BasicStroke {
  /** A solid line one unit wide. */
  public static final LineType LINE_1 = new LineType(1);

  private LineType(float width) {
    super(width, CAP_SQUARE, JOIN_MITER);
  }
}
