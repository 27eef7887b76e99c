package ui.option;

import java.util.EventListener;
import java.util.EventObject;

import javax.swing.JComponent;

/**
 * Anything that shows a Swing component for options.
 */
public interface Editor {
  /**
   * The component that goes into a dialog or a layout.
   */
  JComponent getComponent();

  /**
   * Tells that an editor was registered with an owner, or removed from it. The owner is the
   * event's source.
   */
  public static class Event extends EventObject {
    private final Editor editor;

    public Event(final Object source, final Editor editor) {
      super(source);
      this.editor = editor;
    }

    public Editor getEditor() {
      return editor;
    }
  }

  /**
   * Told when editors are registered with an owner or removed from it.
   */
  public interface Listener extends EventListener {
    void editorAdded(Event e);

    void editorRemoved(Event e);
  }
}
