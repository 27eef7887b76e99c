package y.view;

import java.applet.Applet;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventObject;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import y.base.DataMap;
import y.base.DataProvider;
import y.base.Node;
import y.util.DataProviders;

/**
 * {@link ViewMode} that allows editing nodes using a {@link NodeCellEditor}.
 * While an editor is installed, mouse events are passed on to a child mode
 * that forwards them to the editor component.
 */
public class CellEditorMode extends ViewMode {
  private final DataProvider editorProvider;
  private final DataMap userObjects;
  private NodeCellEditor cellEditor;
  private NodeRealizer editingRealizer;
  private JComponent editorComponent;
  private final CellEditorListener cellEditorListener;
  private ComponentEditorMode componentEditorMode;
  private EditorComponentDrawable editorDrawable;
  private PropertyChangeListener focusOwnerListener;

  /**
   * Creates a new instance of CellEditorMode that uses a constant {@link NodeCellEditor} for all nodes
   * in the graph.
   */
  public CellEditorMode(final NodeCellEditor cellEditor, final DataMap userObjects) {
    this(DataProviders.createConstantDataProvider(cellEditor), userObjects);
  }

  /**
   * Creates a new instance of CellEditorMode that allows overwriting the default NodeCellEditor
   * for every node in the graph.
   * @param cellEditors If the data provider returns instances of {@link NodeCellEditor} for a certain 
   * node, this editor will be used to edit it. Otherwise node editing for that node will not be allowed.
   */
  public CellEditorMode(final DataProvider cellEditors, final DataMap userObjects) {
    super();
    this.cellEditorListener = new CellEditorStateListener();
    this.editorProvider = cellEditors;
    this.userObjects = userObjects;
  }

  /**
   * Installs the given editor for the node label of the given node if it {@link #isNodeEditable(y.base.Node) is editable}.
   * @param node the node to edit
   * @param e the EventObject that initiated edit; may be null.
   */
  public boolean editNode(final Node node, final EventObject e) {
        if(isNodeEditable(node) && (!isCellEditing() || stopCellEditing())) {
          final NodeRealizer nr = getGraph2D().getRealizer(node);
          final NodeCellEditor editor = getNodeCellEditor(node);
          if (editor == null || (e != null && !editor.isCellEditable(e))) {
            return false;
          } else {
              startCellEditing(nr, editor);
              if (e instanceof MouseEvent) {
                MouseEvent me = (MouseEvent)e;
                if (me.getID() == MouseEvent.MOUSE_CLICKED && componentEditorMode != null && isCellEditing()) {
                  componentEditorMode.mouseClicked(me);
                }
              }
            return true;
          }
        } else {
      return false;
    }
  }

  /**
   * Determines if the specified node is currently editable.
   * Delivers true if this mode currently does provide
   * an editor to edit the label of the given node.
   */
  public boolean isNodeEditable(final Node node) {
    return getNodeCellEditor(node) != null;
  }
  
  private void handleMouse(MouseEvent me) {
    if (!isCellEditing()) {
      if(shouldStartCellEditing(me)) {
        HitInfo info = getHitInfo(me);
        if (info.getHitNode() != null) {
          editNode(info.getHitNode(),me);
        }
      }
    } else {
      checkFocusOwner(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
      if (isCellEditing() && (me.getID() == MouseEvent.MOUSE_PRESSED)) {
        Node hitNode = getHitInfo(me).getHitNode();
        if(hitNode != null && hitNode == editingRealizer.getNode()) {
    					// dont' cancel editing, the mouse is pressed over the node being edited
        } else {
          if(!stopCellEditing()) {
            cancelCellEditing();
          }
        }
      }
    }
  }
  
  /**
   * Returns the current user object associated with the given node label.
   * The default implementation uses the user object map that was passed in
   * during the construction of this mode. This method can be overwritten to
   * use a more suitable user object representation.
   */
  public Object getUserObject(final Node node) {
    return userObjects.get(node);
  }

  /**
   * Sets the current user object associated with the given node label.
   * The default implementation uses the user object map that was passed in
   * during the construction of this mode. This method can be overwritten to
   * use a more suitable user object representation.
   */
  public void setUserObject(final Node node, final Object o) {
    userObjects.set(node, o);
  }

  /**
   * Determines whether the given mouse event starts cell editing.
   * The default implementation starts editing on a double click.
   */
  protected boolean shouldStartCellEditing(MouseEvent me) {
    if(me.getID() == MouseEvent.MOUSE_CLICKED && me.getClickCount() == 2) {
      return true;
    }
    return false;
  }

  /**
   * Returns the {@link NodeCellEditor} for the given node, or null if none is provided.
   */
  public NodeCellEditor getNodeCellEditor(final Node node) {
    final Object obj = editorProvider != null ? editorProvider.get(node) : null;
    return obj instanceof NodeCellEditor ? (NodeCellEditor)obj : null;
  }

  /**
   * Determines whether the mode is currently editing a label. Delivers true if this mode 
   * is currently editing.
   */
  public boolean isCellEditing() {
    return cellEditor != null;
  }

  /**
   * Initiates the edit of the given {@link NodeRealizer} with the given cell editor.
   */
  public void startCellEditing(final NodeRealizer realizer, final NodeCellEditor cellEditor) {
    if(isCellEditing()) {
      if (!stopCellEditing()) {
        cancelCellEditing();
      }
    }
    
    if (!isCellEditing()) {
      this.cellEditor = cellEditor;
      this.editingRealizer = realizer;
      cellEditor.addCellEditorListener(cellEditorListener);
      installEditor(cellEditor.getNodeCellEditorComponent(view, realizer, getUserObject(realizer.getNode()), realizer.isSelected()),realizer);
    }
  }

  /** 
   * Delivers the current {@link NodeCellEditor} for the current label or null if no
   * label is currently being edited, i.e., {@link #isCellEditing()} returns false.
   */
  public NodeCellEditor getEditor() {
    return cellEditor;
  }

  /**
   * Delivers the currently edited node, or null if no node is edited at the moment.
   * @return the currently edited node, or null if no node is edited at the moment. 
   */
  public Node getEditingNode() {
    return isCellEditing() ? editingRealizer.getNode() : null;
  }

  /**
   * @see #startCellEditing(y.view.NodeRealizer, NodeCellEditor) 
   * @see #stopCellEditing()
   */
  public void cancelCellEditing() {
    if (cellEditor != null) {
      cellEditor.cancelCellEditing();
    }
  }

  /**
   * @see #startCellEditing(y.view.NodeRealizer, NodeCellEditor) 
   * @see #cancelCellEditing()
   */
  public boolean stopCellEditing() {
    if (cellEditor != null) {
      return cellEditor.stopCellEditing();
    }
    return true;
  }

  protected void cellEditingCanceled() {
    if (cellEditor != null) {
      cellEditor.removeCellEditorListener(cellEditorListener);
      removeEditor();
      cellEditor = null;
      reactivateParent();
    }
  }

  protected void cellEditingStopped() {
    if (cellEditor != null) {
      setUserObject(editingRealizer.getNode(), cellEditor.getCellEditorValue());
      cellEditor.removeCellEditorListener(cellEditorListener);
      removeEditor();
      cellEditor = null;
      reactivateParent();
    }
  }

  /**
   * Invoked when the mouse button has been moved on the component
   * (with no buttons no down).
   */
  public void mouseMoved(final MouseEvent e) {
    if(componentEditorMode != null) {
      componentEditorMode.mouseMoved(e);
    }
  }

  private void endEditingIfPressedOutside(MouseEvent e) {
    if (e.getID() == MouseEvent.MOUSE_PRESSED) {
      Node hitNode = getHitInfo(e).getHitNode();
      if(hitNode != null && hitNode == editingRealizer.getNode()) {
					// dont' cancel editing, the mouse is pressed over the node being edited
      } else {
        if(!stopCellEditing()) {
          cancelCellEditing();
        }
      }
    }
  }
  
  /**
   * Passes the event on to the installed editor, or starts or ends editing
   * if no editor is installed.
   */
  public void mouseReleased(final MouseEvent e) {
    if(componentEditorMode != null) {
      componentEditorMode.mouseReleased(e);
      endEditingIfPressedOutside(e);
    }
    else handleMouse(e);
  }

  /**
   * Passes the event on to the installed editor, or starts or ends editing
   * if no editor is installed.
   */
  public void mouseDragged(final MouseEvent e) {
    if(componentEditorMode != null) {
      componentEditorMode.mouseDragged(e);
      endEditingIfPressedOutside(e);
    }
    else handleMouse(e);
  }

  /**
   * Passes the event on to the installed editor, or starts or ends editing
   * if no editor is installed.
   */
  public void mousePressed(final MouseEvent e) {
    if(componentEditorMode != null) {
      componentEditorMode.mousePressed(e);
      endEditingIfPressedOutside(e);
    }
    else handleMouse(e);
  }

  /**
   * Passes the event on to the installed editor, or starts or ends editing
   * if no editor is installed.
   */
  public void mouseClicked(final MouseEvent e) {
    if(componentEditorMode != null) {
      componentEditorMode.mouseClicked(e);
      endEditingIfPressedOutside(e);
    } else {
      handleMouse(e);
    }
  }

  /**
   * Adds the specified editing component to the editing world.
   * @see #removeEditor
   */
  protected void installEditor(final JComponent editor, final NodeRealizer nodeRealizer) {
    if (editor.getNextFocusableComponent() == null) {
      editor.setNextFocusableComponent(view.getCanvasComponent());
    }
    view.getEditorContainer().add(editor);
    editorComponent = editor;
    final ComponentEditorMode mode = new ComponentEditorMode();
    setChild(mode,null,null,null);
    componentEditorMode = mode;

    final AffineTransform affineTransform = AffineTransform.getTranslateInstance(nodeRealizer.getX(), nodeRealizer.getY());
    componentEditorMode.attachEditor(editor,affineTransform);
    editorDrawable = new EditorComponentDrawable(view, editor,affineTransform);
    view.addDrawable(editorDrawable);

    editor.setBounds(0, 0, (int)nodeRealizer.getWidth(), (int)nodeRealizer.getHeight());
    editor.validate();
    editor.requestFocusInWindow();
    editor.repaint();

    if (focusOwnerListener == null) {
      final KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
      focusOwnerListener = new FocusOwnerListener(manager);
      manager.addPropertyChangeListener("permanentFocusOwner", focusOwnerListener);
    }
  }

  /**
   * Removes the editing component from the world.
   * @see #installEditor
   */
  protected void removeEditor() {
    if (focusOwnerListener != null) {
      KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("permanentFocusOwner", focusOwnerListener);
      focusOwnerListener = null;
    }
    if(editorComponent != null) {
      componentEditorMode.reactivateParent();
      view.getEditorContainer().remove(editorComponent);
      view.removeDrawable(editorDrawable);
      view.getCanvasComponent().repaint();
      componentEditorMode = null;
    }
    editorComponent = null;
  }

  /**
   * Ends editing when the focus moved to another component of the view's root window.
   */
  private void checkFocusOwner(final Component owner) {
    if (!isCellEditing()) {
      return;
    }
    Component c = owner;
    while (c != null) {
      if (c == view.getEditorContainer()) {
        return;
      }
      if (!(c instanceof Window) && !(c instanceof Applet && c.getParent() == null)) {
        c = c.getParent();
      } else {
        if (c == SwingUtilities.getRoot(view)) {
          if (!stopCellEditing()) {
            cancelCellEditing();
          }
        }
        break;
      }
    }
  }

  final class CellEditorStateListener implements CellEditorListener {
    public void editingStopped(ChangeEvent e) {
      cellEditingStopped();
    }

    public void editingCanceled(ChangeEvent e) {
      cellEditingCanceled();
    }
  }

  class FocusOwnerListener implements PropertyChangeListener {
    private final KeyboardFocusManager focusManager;

    public FocusOwnerListener(final KeyboardFocusManager focusManager) {
      this.focusManager = focusManager;
    }

    public void propertyChange(final PropertyChangeEvent evt) {
      checkFocusOwner(focusManager.getPermanentFocusOwner());
    }
  }
}
