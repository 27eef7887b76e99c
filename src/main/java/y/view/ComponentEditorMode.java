package y.view;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A child mode that hands the mouse events of the view to an editor component shown in the
 * graph at a transform: each event goes, in that component's coordinates, to the deepest
 * component under its point. Drags and the release go where the press went.
 */
class ComponentEditorMode extends ViewMode {
  private JComponent editor;
  private AffineTransform transform;
  private Component pressTarget;

  /** Sets the editor and the transform from its coordinates to world coordinates. */
  void attachEditor(JComponent editor, AffineTransform transform) {
    this.editor = editor;
    this.transform = transform;
  }

  public void mousePressed(MouseEvent e) {
    pressTarget = dispatch(e, null);
  }

  public void mouseDragged(MouseEvent e) {
    dispatch(e, pressTarget);
  }

  public void mouseReleased(MouseEvent e) {
    dispatch(e, pressTarget);
    pressTarget = null;
  }

  public void mouseClicked(MouseEvent e) {
    dispatch(e, null);
  }

  public void mouseMoved(MouseEvent e) {
    dispatch(e, null);
  }

  /**
   * Hands a copy of the event to the target, or to the deepest component of the editor under the
   * event's point; returns the component that got it, or <code>null</code>.
   */
  private Component dispatch(MouseEvent e, Component target) {
    if (editor == null) {
      return null;
    }
    Point2D p = new Point2D.Double(view.toWorldCoordX(e.getX()), view.toWorldCoordY(e.getY()));
    try {
      transform.inverseTransform(p, p);
    } catch (NoninvertibleTransformException ex) {
      return null;
    }
    int x = (int) Math.floor(p.getX());
    int y = (int) Math.floor(p.getY());
    Component c = target != null ? target : SwingUtilities.getDeepestComponentAt(editor, x, y);
    if (c != null) {
      Point q = SwingUtilities.convertPoint(editor, x, y, c);
      c.dispatchEvent(new MouseEvent(c, e.getID(), e.getWhen(), e.getModifiersEx(), q.x, q.y,
                                     e.getClickCount(), e.isPopupTrigger(), e.getButton()));
      view.updateView();
    }
    return c;
  }
}
