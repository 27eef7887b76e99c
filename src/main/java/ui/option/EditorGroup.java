package ui.option;

import java.util.Iterator;

/**
 * An expandable row of the table editor. Its children are OptionValueEditors one level deep, and
 * editorCount is the number the iterator yields.
 */
interface EditorGroup extends OptionEditor {
  boolean isExpanded();

  void setExpanded(boolean expanded);

  Iterator editors();

  int editorCount();
}
