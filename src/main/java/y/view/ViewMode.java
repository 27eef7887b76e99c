package y.view;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;

/**
 * An interaction state of a {@link Graph2DView}. The view hands it the mouse events of its
 * canvas; the mode turns them into calls in world coordinates, split by button and shift key,
 * which subclasses override. A mode can hand control to a child mode: while the child is set,
 * the events go to the child, until the child calls {@link #reactivateParent()}.
 */
public class ViewMode implements MouseListener, MouseMotionListener {
  /** The view this mode works on. */
  protected Graph2DView view;
  private ViewMode parent;
  private ViewMode child;
  private boolean editing;

  public ViewMode() {
  }

  /**
   * Creates a mode that works on the current view of the container.
   */
  public ViewMode(ViewContainer vc) {
    view = vc.getCurrentView();
  }

  /** Called by the view the mode is added to. */
  void setActiveView(Graph2DView view) {
    this.view = view;
  }

  /**
   * Called when the mode starts or stops working on its view. A mode that stops ends the
   * work of its child.
   */
  public void activate(boolean active) {
    if (!active && child != null) {
      child.reactivateParent();
    }
  }

  /** Makes the mode ready to start its work anew; called when it becomes a child. */
  public void init() {
    // a plain mode keeps no state between uses
  }

  protected Graph2D getGraph2D() {
    return view.getGraph2D();
  }

  /** Hit-tests the graph at the point of the event. */
  public HitInfo getHitInfo(MouseEvent e) {
    return getHitInfo(view.toWorldCoordX(e.getX()), view.toWorldCoordY(e.getY()));
  }

  /** Hit-tests the graph at the world point. */
  public HitInfo getHitInfo(double x, double y) {
    return new HitInfo(getGraph2D(), x, y);
  }

  /** Returns whether the mode is amid a piece of work that {@link #cancelEditing} could end. */
  public boolean isEditing() {
    return editing;
  }

  public void setEditing(boolean editing) {
    this.editing = editing;
  }

  /**
   * Ends the current piece of work. This mode has none to end.
   */
  public void cancelEditing() throws UnsupportedOperationException {
    throw new UnsupportedOperationException("nothing to cancel");
  }

  /**
   * Hands control to the child mode, which works on this mode's view, and hands it the given
   * press, drag and release events (any of them may be <code>null</code>).
   */
  public void setChild(ViewMode child, MouseEvent press, MouseEvent drag, MouseEvent release) {
    this.child = child;
    child.parent = this;
    child.view = view;
    child.init();
    child.activate(true);
    if (press != null) {
      child.mousePressed(press);
    }
    if (drag != null) {
      child.mouseDragged(drag);
    }
    if (release != null) {
      child.mouseReleased(release);
    }
  }

  /**
   * Ends this child mode and gives control back to its parent. Calls after the first,
   * and calls on a mode without parent, do nothing.
   */
  public void reactivateParent() {
    if (parent != null && parent.child == this) {
      parent.child = null;
      parent = null;
      activate(false);
    }
  }

  /** Returns the x coordinate snapped to the grid; the view has no grid, so x stays. */
  protected double getGridX(double x) {
    return x;
  }

  /** Returns the y coordinate snapped to the grid; the view has no grid, so y stays. */
  protected double getGridY(double y) {
    return y;
  }

  public void mousePressed(MouseEvent e) {
    if (child != null) {
      child.mousePressed(e);
    } else if (SwingUtilities.isLeftMouseButton(e)) {
      if (e.isShiftDown()) {
        mouseShiftPressedLeft(worldX(e), worldY(e));
      } else {
        mousePressedLeft(worldX(e), worldY(e));
      }
    }
  }

  public void mouseReleased(MouseEvent e) {
    if (child != null) {
      child.mouseReleased(e);
    } else if (SwingUtilities.isLeftMouseButton(e)) {
      if (e.isShiftDown()) {
        mouseShiftReleasedLeft(worldX(e), worldY(e));
      } else {
        mouseReleasedLeft(worldX(e), worldY(e));
      }
    } else if (SwingUtilities.isRightMouseButton(e)) {
      mouseReleasedRight(worldX(e), worldY(e));
    }
  }

  public void mouseDragged(MouseEvent e) {
    if (child != null) {
      child.mouseDragged(e);
    } else if (SwingUtilities.isLeftMouseButton(e)) {
      mouseDraggedLeft(worldX(e), worldY(e));
    }
  }

  public void mouseMoved(MouseEvent e) {
    if (child != null) {
      child.mouseMoved(e);
    } else {
      mouseMoved(worldX(e), worldY(e));
    }
  }

  public void mouseClicked(MouseEvent e) {
    if (child != null) {
      child.mouseClicked(e);
    }
  }

  public void mouseEntered(MouseEvent e) {
    if (child != null) {
      child.mouseEntered(e);
    }
  }

  public void mouseExited(MouseEvent e) {
    if (child != null) {
      child.mouseExited(e);
    }
  }

  private double worldX(MouseEvent e) {
    return view.toWorldCoordX(e.getX());
  }

  private double worldY(MouseEvent e) {
    return view.toWorldCoordY(e.getY());
  }

  /** Called on a press of the left button at the world point. */
  public void mousePressedLeft(double x, double y) {
  }

  /** Called on a press of the left button with shift down; does what a plain press does. */
  public void mouseShiftPressedLeft(double x, double y) {
    mousePressedLeft(x, y);
  }

  /** Called on a release of the left button at the world point. */
  public void mouseReleasedLeft(double x, double y) {
  }

  /** Called on a release of the left button with shift down; does what a plain release does. */
  public void mouseShiftReleasedLeft(double x, double y) {
    mouseReleasedLeft(x, y);
  }

  /** Called on a release of the right button at the world point. */
  public void mouseReleasedRight(double x, double y) {
  }

  /** Called when the mouse moves to the world point with the left button down. */
  public void mouseDraggedLeft(double x, double y) {
  }

  /** Called when the mouse moves to the world point with no button down. */
  public void mouseMoved(double x, double y) {
  }
}
