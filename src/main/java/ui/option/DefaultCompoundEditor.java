package ui.option;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An editor made of child editors. It holds the children and passes their property changes, and
 * those their own children pass on, to its child listeners with the source unchanged.
 */
abstract class DefaultCompoundEditor implements Editor, ChildChangeReporter {
  private final List editors;

  private final PropertyStore childListeners = new PropertyStore(this);

  private final PropertyChangeListener relay = new PropertyChangeListener() {
    public void propertyChange(final PropertyChangeEvent event) {
      childListeners.firePropertyChangeEvent(event);
    }
  };

  DefaultCompoundEditor(final int initialCapacity) {
    editors = new ArrayList(initialCapacity);
  }

  void addEditor(final Editor editor) {
    editors.add(editor);
    if (editor instanceof PropertyChangeReporter) {
      ((PropertyChangeReporter) editor).addPropertyChangeListener(relay);
    }
    if (editor instanceof ChildChangeReporter) {
      ((ChildChangeReporter) editor).addChildPropertyChangeListener(relay);
    }
  }

  public Iterator editors() {
    return editors.iterator();
  }

  public int editorCount() {
    return editors.size();
  }

  public void addChildPropertyChangeListener(final PropertyChangeListener listener) {
    childListeners.addPropertyChangeListener(listener);
  }

  public void removeChildPropertyChangeListener(final PropertyChangeListener listener) {
    childListeners.removePropertyChangeListener(listener);
  }
}
