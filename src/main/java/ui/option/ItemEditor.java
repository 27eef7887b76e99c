package ui.option;

/**
 * Editor of one option item. As a PropertyChangeReporter it reports "value" changes each time the
 * value it shows changes, and "enabled" changes.
 */
public interface ItemEditor extends Editor {
  /**
   * The value shown, or OptionItem.UNDEFINED while there is none.
   */
  Object getValue();

  boolean isEnabled();
}
