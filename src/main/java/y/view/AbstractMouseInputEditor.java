package y.view;

import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Abstract base class for {@link MouseInputEditor} implementations that
 * manages the enabled and editing states and notifies registered ChangeListeners.
 */
public abstract class AbstractMouseInputEditor implements MouseInputEditor {
  private boolean enabled = true;
  private boolean editing;
  /**
   * Holds ChangeListeners. A listener added twice is notified twice, and remove drops one
   * occurrence per call.
   */
  private ArrayList listeners = new ArrayList();

  /**
   * Returns whether the receiver is enabled.
   */
  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Specifies whether the receiver is enabled.
   * @see #isEnabled
   */
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Returns whether the receiver is interested in events, which is the case
   * whenever it is enabled or editing.
   */
  public boolean isInterestedInEvents() {
    // An ongoing edit keeps it interested, so the events that end the edit still reach it.
    return enabled || editing;
  }

  /**
   * Returns whether an editing operation is in progress.
   * @see #startEditing
   * @see #stopEditing
   */
  public boolean isEditing() {
    return editing;
  }

  /**
   * Can be invoked to begin an editing operation.
   * If no editing operation was in progress, registered ChangeListeners are notified.
   */
  public void startEditing() {
    // Listeners hear only real transitions. Repeated calls in the same state fire nothing.
    if (!editing) {
      editing = true;
      fireStateChanged();
    }
  }

  /**
   * Can be invoked to end an editing operation.
   * If an editing operation was in progress, registered ChangeListeners are notified.
   */
  public void stopEditing() {
    if (editing) {
      editing = false;
      fireStateChanged();
    }
  }

  /**
   * Notifies all registered ChangeListeners, in reverse order of registration.
   */
  protected void fireStateChanged() {
    // One event object is shared by all listeners. Walking backwards lets a listener remove itself
    // without another listener being skipped. A listener added during notification is not called
    // in that round.
    ChangeEvent ce = new ChangeEvent(this);
    for (int i = listeners.size() - 1; i >= 0; --i) {
      ((ChangeListener) listeners.get(i)).stateChanged(ce);
    }
  }

  /**
   * Registers the specified <code>listener</code> to be
   * notified about state changes in this AbstractMouseInputEditor.
   */
  public void addChangeListener(ChangeListener listener) {
    listeners.add(listener);
  }

  /**
   * De-registers the specified <code>listener</code> from being
   * notified about state changes in this AbstractMouseInputEditor.
   */
  public void removeChangeListener(ChangeListener listener) {
    listeners.remove(listener);
  }
}
