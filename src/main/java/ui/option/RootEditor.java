package ui.option;

import javax.swing.JComponent;

/**
 * Root of the table editor: its editors are the table's top-level rows.
 */
class RootEditor extends DefaultCompoundEditor {
  /** The table, set by the factory. */
  JComponent component;

  RootEditor(final int rows) {
    super(rows);
  }

  public JComponent getComponent() {
    return component;
  }

  /**
   * Repaints the whole table after a shown row changed; the model updates that row only.
   */
  void refresh() {
    component.repaint();
  }
}
