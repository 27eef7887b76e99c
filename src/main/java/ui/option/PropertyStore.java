/*
 * Stores named property values for a source object and reports changes to plain and vetoable
 * listeners. The map and the listener holders are created lazily on first use, so a store with no
 * properties or listeners keeps them null and firing does nothing. setProperty fires only when
 * OptionKeys.differ reports a change, and a null value removes the name. Vetoable events go first
 * to the unnamed listeners, then to those registered for the event's name, and on a veto the
 * listeners that already accepted can be told to undo.
 */
package ui.option;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.event.SwingPropertyChangeSupport;

class PropertyStore implements PropertyChangeReporter, VetoableChangeReporter {
  protected PropertyChangeSupport changeSupport;

  protected Map properties;

  private final Object source;

  private List vetoListeners;

  /**
   * Maps a property name to its list of listeners; a name keeps its list even after its last
   * listener is removed.
   */
  private Map namedVetoListeners;

  /**
   * Creates a new instance of PropertyStore
   */
  public PropertyStore(final Object source) {
    this.source = source;
    this.changeSupport = null;
    this.properties = null;
  }

  public Object getProperty(final String name) {
    return (properties == null) ? null : properties.get(name);
  }

  public void removeProperty(final String name) {
    if (properties != null && properties.containsKey(name)) {
      // Fires with the removed value as old and null as new; an absent name fires nothing.
      firePropertyChange(name, properties.remove(name), null);
    }
  }

  public void setProperty(final String name, final Object value) {
    if (properties == null) {
      properties = new HashMap();
    }
    Object old = properties.get(name);
    // An unchanged value causes no map write and no event.
    if (!OptionKeys.differ(old, value)) {
      return;
    }
    // Storing null removes the name, so getProperty then returns null just as for a name never
    // set.
    if (value != null) {
      properties.put(name, value);
    } else {
      properties.remove(name);
    }
    firePropertyChange(name, old, value);
  }

  public void addPropertyChangeListener(final PropertyChangeListener listener) {
    if (listener != null) {
      if (changeSupport == null) {
        // Events name the source given to the constructor, not this store.
        changeSupport = new SwingPropertyChangeSupport(source);
      }
      changeSupport.addPropertyChangeListener(listener);
    }
  }

  public void removePropertyChangeListener(final PropertyChangeListener listener) {
    if ((listener != null) && (changeSupport != null)) {
      changeSupport.removePropertyChangeListener(listener);
    }
  }

  public void addPropertyChangeListener(
      final String name,
      final PropertyChangeListener listener) {
    if (listener != null) {
      if (changeSupport == null) {
        changeSupport = new SwingPropertyChangeSupport(source);
      }
      changeSupport.addPropertyChangeListener(name, listener);
    }
  }

  public void removePropertyChangeListener(
      final String name,
      final PropertyChangeListener listener) {
    if ((listener != null) && (changeSupport != null)) {
      changeSupport.removePropertyChangeListener(name, listener);
    }
  }

  protected void firePropertyChange(
      final String name,
      final Object oldValue,
      final Object newValue) {
    if (changeSupport != null) {
      changeSupport.firePropertyChange(name, oldValue, newValue);
    }
  }

  protected void firePropertyChangeEvent(final PropertyChangeEvent event) {
    if (changeSupport != null) {
      changeSupport.firePropertyChange(event);
    }
  }

  public void addVetoableChangeListener(final VetoableChangeListener listener) {
    if (listener != null) {
      if (vetoListeners == null) {
        vetoListeners = new ArrayList();
      }
      vetoListeners.add(listener);
    }
  }

  public void removeVetoableChangeListener(final VetoableChangeListener listener) {
    if ((listener != null) && (vetoListeners != null)) {
      vetoListeners.remove(listener);
    }
  }

  public void addVetoableChangeListener(
      final String name,
      final VetoableChangeListener listener) {
    if (listener != null) {
      if (namedVetoListeners == null) {
        namedVetoListeners = new HashMap();
      }
      // The same listener may be added twice for a name and is then called twice per event.
      if (namedVetoListeners.containsKey(name)) {
        ((List) namedVetoListeners.get(name)).add(listener);
      } else {
        final List list = new ArrayList();
        list.add(listener);
        namedVetoListeners.put(name, list);
      }
    }
  }

  public void removeVetoableChangeListener(
      final String name,
      final VetoableChangeListener listener) {
    // List.remove takes out one occurrence of the listener.
    if ((listener != null) && (namedVetoListeners != null)
        && namedVetoListeners.containsKey(name)) {
      ((List) namedVetoListeners.get(name)).remove(listener);
    }
  }

  protected void fireVetoableChange(
      final String name,
      final Object oldValue,
      final Object newValue) throws PropertyVetoException {
    fireVetoableChangeEvent(new PropertyChangeEvent(source, name, oldValue, newValue));
  }

  protected void fireVetoableChangeEvent(final PropertyChangeEvent event)
      throws PropertyVetoException {
    fireVetoableChangeWithRevert(event, true);
  }

  /**
   * On a veto with revert true, the listeners that accepted the event before the veto get the
   * swapped event in order. Their vetoes are ignored and the first veto is rethrown.
   */
  void fireVetoableChangeWithRevert(
      final PropertyChangeEvent event,
      final boolean revert) throws PropertyVetoException {
    final Object oldValue = event.getOldValue();
    final Object newValue = event.getNewValue();
    Object source = event.getSource();
    String name = event.getPropertyName();

    /*
     * nothing to do if old and new value are both non-null and equal
     */
    if (((oldValue == null) || (newValue == null)) || !oldValue.equals(newValue)) {
      // The lists are copied under this object's lock, and delivery then runs on the copy outside
      // it; a listener held in both lists is called twice.
      List listeners = new ArrayList();
      synchronized (this) {
        if (vetoListeners != null) {
          listeners.addAll(vetoListeners);
        }
        if ((namedVetoListeners != null) && (name != null)
            && namedVetoListeners.containsKey(name)) {
          listeners.addAll((List) namedVetoListeners.get(name));
        }
      }
      if (!listeners.isEmpty()) {
        // Counts listeners that returned normally, e.g. with three listeners and a veto from the
        // third, accepted is 2 and the first two get the revert event.
        int accepted = 0;
        try {
          for (Iterator it = listeners.iterator(); it.hasNext(); accepted++) {
            ((VetoableChangeListener) it.next()).vetoableChange(event);
          }
        } catch (PropertyVetoException pve) {
          /*
           * revert all old changes.
           */
          if (revert) {
            // Old and new values are swapped so accepting listeners can undo what they applied.
            PropertyChangeEvent revertEvent = new PropertyChangeEvent(source, name, newValue,
                oldValue);
            for (Iterator it = listeners.subList(0, accepted).iterator(); it.hasNext();) {
              try {
                ((VetoableChangeListener) it.next()).vetoableChange(revertEvent);
              } catch (PropertyVetoException ex) {
              }
            }
          }
          // The original veto is rethrown whether or not a revert ran.
          throw pve;
        }
      }
    }
  }

}
