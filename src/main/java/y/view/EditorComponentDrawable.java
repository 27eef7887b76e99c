package y.view;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;

/**
 * Paints a live editor component into the graph at a transform from its coordinates to world
 * coordinates, so the editor zooms with the view. The editor itself lies in the view's editor
 * container, where it is not seen: after each key the view is repainted to show the edit, until
 * the editor leaves the container.
 */
class EditorComponentDrawable implements Drawable {
  private final JComponent editor;
  private final AffineTransform transform;

  EditorComponentDrawable(final Graph2DView view, final JComponent editor, AffineTransform transform) {
    this.editor = editor;
    this.transform = transform;
    final KeyAdapter repainter = new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        view.updateView();
      }
    };
    editor.addKeyListener(repainter);
    editor.addHierarchyListener(new HierarchyListener() {
      public void hierarchyChanged(HierarchyEvent e) {
        if ((e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0 && editor.getParent() == null) {
          editor.removeKeyListener(repainter);
          editor.removeHierarchyListener(this);
        }
      }
    });
  }

  public void paint(Graphics2D g) {
    Graphics2D g2 = (Graphics2D) g.create();
    g2.transform(transform);
    g2.clipRect(0, 0, editor.getWidth(), editor.getHeight());
    editor.print(g2);
    g2.dispose();
  }

  public Rectangle getBounds() {
    return transform.createTransformedShape(new Rectangle(0, 0, editor.getWidth(), editor.getHeight())).getBounds();
  }
}
