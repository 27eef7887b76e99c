package y.view;

import static org.junit.Assert.*;

import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import y.base.Node;
import y.base.NodeMap;

/**
 * The cell editor takes the focus, so it runs in a window (under Xvfb in CI).
 */
public class CellEditorModeWindowTest {
  JFrame frame;
  JButton other;
  Graph2D graph;
  Graph2DView view;
  Node a;
  Node b;
  NodeMap userObjects;
  final TextEditor editor = new TextEditor();
  CellEditorMode mode;

  /** Edits the user object of a node as text. */
  static class TextEditor extends AbstractCellEditor implements NodeCellEditor {
    final JTextField field = new JTextField();

    public JComponent getNodeCellEditorComponent(Graph2DView view, NodeRealizer r, Object value, boolean selected) {
      field.setText(String.valueOf(value));
      return field;
    }

    public Object getCellEditorValue() {
      return field.getText();
    }

    public boolean isCellEditable(EventObject e) {
      return true;
    }
  }

  @Before
  public void setUp() throws Exception {
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    onEdt(new Runnable() {
      public void run() {
        graph = new Graph2D();
        a = ViewTest.node(graph, 100, 100);
        b = ViewTest.node(graph, 200, 100);
        userObjects = graph.createNodeMap();
        userObjects.set(a, "a");
        userObjects.set(b, "b");
        view = new Graph2DView(graph);
        mode = new CellEditorMode(editor, userObjects);
        view.addViewMode(mode);
        frame = new JFrame();
        other = new JButton("other");
        frame.getContentPane().add(view);
        frame.getContentPane().add(other, "South");
        frame.setSize(400, 300);
        frame.setVisible(true);
      }
    });
    for (int i = 0; i < 250 && !frame.isFocused(); i++) {
      Thread.sleep(20);
    }
    assertTrue(frame.isFocused());
    // the window hands its focus to the canvas; an edit started before that would lose it
    waitForFocus(view.getCanvasComponent());
  }

  @After
  public void tearDown() throws Exception {
    if (frame != null) {
      onEdt(new Runnable() {
        public void run() {
          frame.dispose();
        }
      });
    }
  }

  static void onEdt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  /** Clicks at (x, y): the view is at zoom 1 from the origin, so view and world coordinates agree. */
  void click(final int id, final int x, final int y, final int clicks) throws Exception {
    onEdt(new Runnable() {
      public void run() {
        JComponent c = view.getCanvasComponent();
        c.dispatchEvent(new MouseEvent(c, id, 0L, 0, x, y, clicks, false, MouseEvent.BUTTON1));
      }
    });
  }

  void waitForFocus(JComponent c) throws Exception {
    for (int i = 0; i < 250 && !c.isFocusOwner(); i++) {
      Thread.sleep(20);
    }
    assertTrue(c.isFocusOwner());
    // the focus change ends on the event thread with the focus listeners it notifies
    onEdt(new Runnable() {
      public void run() {
      }
    });
  }

  @Test
  public void doubleClickEditsNodeAndStopWritesBack() throws Exception {
    click(MouseEvent.MOUSE_CLICKED, 100, 100, 1);
    assertFalse(mode.isCellEditing());
    click(MouseEvent.MOUSE_CLICKED, 100, 100, 2);
    assertTrue(mode.isCellEditing());
    assertSame(a, mode.getEditingNode());
    assertSame(view.getEditorContainer(), editor.field.getParent());
    waitForFocus(editor.field);
    onEdt(new Runnable() {
      public void run() {
        editor.field.setText("edited");
        assertTrue(mode.stopCellEditing());
      }
    });
    assertEquals("edited", userObjects.get(a));
    assertFalse(mode.isCellEditing());
    assertNull(mode.getEditingNode());
    assertNull(editor.field.getParent());
    assertEquals(0, editor.field.getKeyListeners().length);
  }

  @Test
  public void pressElsewhereOrFocusLossEndsEditing() throws Exception {
    // a press on the edited node keeps the edit, one on another node ends it
    click(MouseEvent.MOUSE_CLICKED, 100, 100, 2);
    waitForFocus(editor.field);
    click(MouseEvent.MOUSE_PRESSED, 105, 105, 1);
    assertTrue(mode.isCellEditing());
    editor.field.setText("x");
    click(MouseEvent.MOUSE_PRESSED, 200, 100, 1);
    assertFalse(mode.isCellEditing());
    assertEquals("x", userObjects.get(a));
    waitForFocus(view.getCanvasComponent());
    // the focus moving to another component of the window ends the edit too
    click(MouseEvent.MOUSE_CLICKED, 200, 100, 2);
    assertSame(b, mode.getEditingNode());
    waitForFocus(editor.field);
    onEdt(new Runnable() {
      public void run() {
        editor.field.setText("y");
        other.requestFocusInWindow();
      }
    });
    waitForFocus(other);
    assertFalse(mode.isCellEditing());
    assertEquals("y", userObjects.get(b));
  }
}
