package ui.option;

import java.awt.Color;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

/**
 * One named option: a value that listeners may veto, attributes, an enabled state and a tooltip.
 * Value changes go to the property change listeners as "value" and to every editor of the item;
 * attribute changes go to the listeners under the attribute's name.
 */
public abstract class OptionItem extends PropertyReporter implements VetoableChangeReporter {
  /**
   * The value of an item that has none, e.g. when several objects with different values are
   * edited at once. Compared by identity.
   */
  public static final Object UNDEFINED = new Object();

  /**
   * Background of editors that show UNDEFINED.
   */
  public static final Color COLOR_UNDEFINED = new Color(230, 230, 230);

  /**
   * Attribute: the Collection of OptionGroups the item belongs to, in the order it joined them.
   */
  public static final String ATTRIBUTE_GROUPS = "OptionItem.groups";

  private final String name;

  private Object value;

  private boolean enabled = true;

  private String tipText;

  /** The editors that show this item. */
  final EditorRegistry editors = new EditorRegistry(this);

  OptionItem(final String name, final Object value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public Object getValue() {
    return value;
  }

  /**
   * Sets the value once no vetoable change listener objects; a veto leaves the value as it was.
   */
  public void setValue(final Object value) throws PropertyVetoException {
    final Object old = this.value;
    if (!OptionKeys.differ(old, value)) {
      return;
    }
    store.fireVetoableChange(AbstractItemEditor.PROPERTY_VALUE, old, value);
    this.value = value;
    store.firePropertyChange(AbstractItemEditor.PROPERTY_VALUE, old, value);
    editors.forEachEditor(new EditorRegistry.EditorVisitor() {
      public void visit(final Editor editor) {
        ((AbstractItemEditor) editor).adoptValue(old, value);
      }
    });
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(final boolean enabled) {
    this.enabled = enabled;
    editors.forEachEditor(new EditorRegistry.EditorVisitor() {
      public void visit(final Editor editor) {
        ((AbstractItemEditor) editor).setEnabled(enabled);
      }
    });
  }

  /**
   * The tooltip, or null to look it up through the editor factory's GuiFactory.
   */
  public String getTipText() {
    return tipText;
  }

  public void setTipText(final String tipText) {
    this.tipText = tipText;
  }

  /**
   * False lets the item's editor span the whole row with no label.
   */
  public boolean wantsVisibleName() {
    return true;
  }

  public Object getAttribute(final String name) {
    return store.getProperty(name);
  }

  public void setAttribute(final String name, final Object value) {
    store.setProperty(name, value);
  }

  public void addEditorListener(final Editor.Listener listener) {
    editors.addListener(listener);
  }

  /**
   * Forgets an editor of this item, e.g. when its dialog closes; it no longer follows the item.
   */
  public void removeEditor(final Editor editor) {
    editors.removeEditor(editor);
  }

  public void addVetoableChangeListener(final VetoableChangeListener listener) {
    store.addVetoableChangeListener(listener);
  }

  public void removeVetoableChangeListener(final VetoableChangeListener listener) {
    store.removeVetoableChangeListener(listener);
  }

  public void addVetoableChangeListener(final String name, final VetoableChangeListener listener) {
    store.addVetoableChangeListener(name, listener);
  }

  public void removeVetoableChangeListener(
      final String name,
      final VetoableChangeListener listener) {
    store.removeVetoableChangeListener(name, listener);
  }
}
