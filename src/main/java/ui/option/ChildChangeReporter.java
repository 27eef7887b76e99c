package ui.option;

import java.beans.PropertyChangeListener;

/**
 * An editor made of child editors that passes on their property changes, the child being the
 * source of each event.
 */
public interface ChildChangeReporter {
  void addChildPropertyChangeListener(PropertyChangeListener listener);

  void removeChildPropertyChangeListener(PropertyChangeListener listener);
}
