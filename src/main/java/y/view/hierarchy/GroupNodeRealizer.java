package y.view.hierarchy;

import java.awt.Insets;

import y.view.NodeRealizer;
import y.view.ShapeNodeRealizer;

/**
 * The realizer of a group node: a frame around the group's children that keeps its border
 * insets as a margin between the children and the frame.
 */
public class GroupNodeRealizer extends ShapeNodeRealizer {
  private Insets borderInsets = new Insets(5, 5, 5, 5);

  /**
   * Creates a realizer set up like <code>src</code>, with its insets if it is a group realizer.
   */
  public GroupNodeRealizer(NodeRealizer src) {
    super(src);
    if (src instanceof GroupNodeRealizer) {
      borderInsets = (Insets) ((GroupNodeRealizer) src).getBorderInsets().clone();
    }
  }

  public NodeRealizer createCopy(NodeRealizer src) {
    return new GroupNodeRealizer(src);
  }

  /** Returns the margin between the bounds of the children and the frame. */
  public Insets getBorderInsets() {
    return borderInsets;
  }

  public void setBorderInsets(Insets insets) {
    borderInsets = insets;
  }
}
