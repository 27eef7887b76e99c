package ui.option;

/**
 * One row of the table editor.
 */
interface OptionEditor {
  /**
   * True for an EditorGroup row.
   */
  boolean isGroup();

  /**
   * Whether the row's value cell can be edited.
   */
  boolean isEditable();
}
