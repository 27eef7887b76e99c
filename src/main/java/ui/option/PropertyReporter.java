/*
 * Implements the registration interface by handing each of its four methods directly to one store
 * per instance; subclasses in the package can reach that store through its field.
 */
package ui.option;

import java.beans.PropertyChangeListener;

/**
 * Reports property changes through a PropertyStore, with itself as the events' source.
 */
abstract class PropertyReporter implements PropertyChangeReporter {
  /**
   * Built along with the instance, before any subclass constructor body runs, so listeners can be
   * registered from then on.
   */
  final PropertyStore store = new PropertyStore(this);

  public void addPropertyChangeListener(final PropertyChangeListener listener) {
    store.addPropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(final PropertyChangeListener listener) {
    store.removePropertyChangeListener(listener);
  }

  public void addPropertyChangeListener(final String name, final PropertyChangeListener listener) {
    store.addPropertyChangeListener(name, listener);
  }

  public void removePropertyChangeListener(
      final String name,
      final PropertyChangeListener listener) {
    store.removePropertyChangeListener(name, listener);
  }
}
