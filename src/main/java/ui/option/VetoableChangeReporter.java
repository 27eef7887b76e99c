package ui.option;

import java.beans.VetoableChangeListener;

/**
 * Bean-style registration of listeners that may veto a change.
 */
public interface VetoableChangeReporter {
  void addVetoableChangeListener(VetoableChangeListener listener);

  void removeVetoableChangeListener(VetoableChangeListener listener);

  void addVetoableChangeListener(String name, VetoableChangeListener listener);

  void removeVetoableChangeListener(String name, VetoableChangeListener listener);
}
