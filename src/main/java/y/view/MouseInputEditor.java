package y.view;

import java.awt.event.MouseEvent;

import javax.swing.event.ChangeListener;

/**
 * An editor driven by the mouse events of a view, such as a handle or an embedded widget.
 * A mode hands it the events while it is interested in them: the first one that
 * {@link #startsEditing starts} an edit, and every one after it while it {@link #isEditing edits}.
 */
public interface MouseInputEditor {
  /**
   * Returns whether the editor wants to be handed events.
   */
  boolean isInterestedInEvents();

  /**
   * Returns whether an edit is in progress.
   */
  boolean isEditing();

  /**
   * Returns whether the given event of the view starts an edit.
   */
  boolean startsEditing(MouseEvent e);

  /**
   * Handles an event of the view during an edit, the one that started it included.
   */
  void mouseEvent(MouseEvent e);

  /**
   * Registers a listener told when the editing state changes.
   */
  void addChangeListener(ChangeListener listener);

  void removeChangeListener(ChangeListener listener);
}
