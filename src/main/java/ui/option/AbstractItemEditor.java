package ui.option;

import java.beans.PropertyVetoException;

import javax.swing.JComponent;

/**
 * Base of item editors. An editor writes what the user enters to its item at once, and shows
 * each value the item takes; it is also the item's row in the table editor.
 */
abstract class AbstractItemEditor extends PropertyReporter implements ItemEditor,
    OptionValueEditor {
  static final String PROPERTY_VALUE = "value";

  static final String PROPERTY_ENABLED = "enabled";

  static final String PROPERTY_VALUE_UNDEFINED = "valueUndefined";

  final OptionItem item;

  final JComponent component;

  private boolean enabled;

  protected boolean valueUndefined;

  /** True while the item's value is shown, so that showing it does not write it back. */
  private boolean adopting;

  AbstractItemEditor(final OptionItem item, final JComponent component) {
    this.item = item;
    this.component = component;
    enabled = item.isEnabled();
    component.setEnabled(enabled);
  }

  /**
   * The value the component shows, whatever the undefined state.
   */
  abstract Object read();

  /**
   * Shows a value other than UNDEFINED in the component.
   */
  abstract void show(Object value);

  public JComponent getComponent() {
    return component;
  }

  public Object getValue() {
    return valueUndefined ? OptionItem.UNDEFINED : read();
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(final boolean enabled) {
    final boolean old = this.enabled;
    this.enabled = enabled;
    component.setEnabled(enabled);
    store.firePropertyChange(PROPERTY_ENABLED, Boolean.valueOf(old), Boolean.valueOf(enabled));
  }

  public boolean isValueUndefined() {
    return valueUndefined;
  }

  public void setValueUndefined(final boolean undefined) {
    final boolean old = valueUndefined;
    valueUndefined = undefined;
    publishValueUndefinedChange(old, undefined);
  }

  void publishValueUndefinedChange(final boolean oldValue, final boolean newValue) {
    store.firePropertyChange(PROPERTY_VALUE_UNDEFINED, Boolean.valueOf(oldValue), Boolean
        .valueOf(newValue));
  }

  /**
   * Shows a value of the item, UNDEFINED as the undefined state.
   */
  void display(final Object value) {
    adopting = true;
    try {
      setValueUndefined(value == OptionItem.UNDEFINED);
      if (value != OptionItem.UNDEFINED) {
        show(value);
      }
    } finally {
      adopting = false;
    }
  }

  /**
   * Called by the item after its value changed.
   */
  void adoptValue(final Object oldValue, final Object newValue) {
    display(newValue);
    store.firePropertyChange(PROPERTY_VALUE, oldValue, newValue);
  }

  /**
   * Writes what the component shows to the item. When the item keeps its value (the same, vetoed,
   * or nothing readable was shown) its value is shown again.
   */
  void commit() {
    if (!adopting) {
      final Object old = item.getValue();
      setValue(read());
      if (item.getValue() == old) {
        display(old);
      }
    }
  }

  public void setValue(final Object value) {
    try {
      item.setValue(value);
    } catch (PropertyVetoException e) {
      // the item keeps its value
    }
  }

  public boolean isGroup() {
    return false;
  }

  public boolean isEditable() {
    return enabled;
  }
}
