/*
 * Keeps editors through weak references, so the registry alone does not keep an editor alive, and
 * tells registered listeners when an editor is added or removed. addEditor and removeEditor ignore
 * null, match editors by identity, and fire their event only when the list actually changes.
 * getEditors and forEachEditor copy the live editors and drop any reference whose editor has been
 * collected. Each event carries the owner given at construction.
 */
package ui.option;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class EditorRegistry {
  /**
   * Holds WeakReference wrappers; a cleared entry stays here until getEditors or forEachEditor
   * prunes it.
   */
  private List editorRefs;

  private List listeners;

  private Object owner;

  public EditorRegistry(final Object owner) {
    this(owner, 0);
  }

  public EditorRegistry(final Object owner, final int initialSize) {
    this.editorRefs = new ArrayList(initialSize);
    this.listeners = new ArrayList();
    this.owner = owner;
  }

  public Editor addEditor(final Editor editor) {
    if (editor == null) {
      return editor;
    }
    // Identity check against the live referents, so a duplicate returns at once with no second
    // entry and no event.
    for (final Iterator it = editorRefs.iterator(); it.hasNext();) {
      Object registered = ((WeakReference) it.next()).get();
      if (editor == registered) {
        return editor;
      }
    }
    editorRefs.add(new WeakReference(editor));
    fireEditorAdded(editor);
    return editor;
  }

  public void removeEditor(final Editor editor) {
    if (editor == null) {
      return;
    }
    // Only the first matching entry is removed, and the removal event fires only then; an unknown
    // editor is a silent no-op.
    for (final Iterator it = editorRefs.iterator(); it.hasNext();) {
      Object registered = ((WeakReference) it.next()).get();
      if (editor == registered) {
        it.remove();
        fireEditorRemoved(editor);
        return;
      }
    }
  }

  public List getEditors() {
    ArrayList result = new ArrayList(editorRefs.size());
    for (final Iterator it = editorRefs.iterator(); it.hasNext();) {
      Object registered = ((WeakReference) it.next()).get();
      // A collected editor is pruned here instead of being returned as null.
      if (registered == null) {
        it.remove();
      } else {
        result.add(registered);
      }
    }
    return result;
  }

  public void addListener(final Editor.Listener listener) {
    listeners.add(listener);
  }

  public void removeListener(final Editor.Listener listener) {
    listeners.remove(listener);
  }

  void forEachEditor(final EditorVisitor visitor) {
    // Live editors are copied before any visit, so a visitor that adds or removes editors does not
    // change editorRefs while it is being iterated.
    final List editors = new ArrayList(editorRefs.size());
    for (final Iterator it = editorRefs.iterator(); it.hasNext();) {
      final Editor editor = (Editor) ((WeakReference) it.next()).get();
      if (editor != null) {
        editors.add(editor);
      } else {
        it.remove();
      }
    }
    for (int i = 0; i < editors.size(); ++i) {
      visitor.visit((Editor) editors.get(i));
    }
  }

  private void fireEditorAdded(final Editor editor) {
    // The event object is built only when at least one listener is registered.
    if (!listeners.isEmpty()) {
      final Editor.Event ev = new Editor.Event(owner, editor);
      for (final Iterator it = listeners.iterator(); it.hasNext();) {
        ((Editor.Listener) it.next()).editorAdded(ev);
      }
    }
  }

  private void fireEditorRemoved(final Editor editor) {
    if (!listeners.isEmpty()) {
      final Editor.Event ev = new Editor.Event(owner, editor);
      for (Iterator it = listeners.iterator(); it.hasNext();) {
        ((Editor.Listener) it.next()).editorRemoved(ev);
      }
    }
  }

  interface EditorVisitor {
    void visit(Editor editor);
  }

}
