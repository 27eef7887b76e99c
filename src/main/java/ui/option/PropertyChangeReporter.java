/*
 * Declares the four listener registration methods: one add/remove pair for listeners of every
 * property, and one pair for listeners of a single named property.
 */
package ui.option;

import java.beans.PropertyChangeListener;

/**
 * Bean-style registration of property change listeners.
 */
public interface PropertyChangeReporter {
  void addPropertyChangeListener(PropertyChangeListener listener);

  void removePropertyChangeListener(PropertyChangeListener listener);

  void addPropertyChangeListener(String name, PropertyChangeListener listener);

  void removePropertyChangeListener(String name, PropertyChangeListener listener);
}
