package ui.option;

/**
 * A value row of the table editor.
 */
interface OptionValueEditor extends OptionEditor {
  /**
   * Sets the value of the row's item.
   */
  void setValue(Object value);
}
