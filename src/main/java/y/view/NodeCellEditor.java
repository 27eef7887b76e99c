package y.view;

import javax.swing.CellEditor;
import javax.swing.JComponent;

/**
 * Supplies a Swing component that edits the user object of a node.
 */
public interface NodeCellEditor extends CellEditor {
  /**
   * Returns the component that edits <code>value</code>, the user object of the node of
   * <code>realizer</code>, set up to show that value.
   */
  JComponent getNodeCellEditorComponent(Graph2DView view, NodeRealizer realizer,
                                        Object value, boolean selected);
}
