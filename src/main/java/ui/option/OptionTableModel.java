/*
 * Shows a root editor's editors as flat table rows: each top-level editor takes one row, and an
 * expanded group is followed by one row per child. getRowCount, getValueAt and rowIndexOf all walk
 * root.editors() in the same order and must stay in step. Every cell of a row returns that row's
 * OptionEditor; column 0 toggles a group's expansion and column 2 writes a value. A listener on
 * the root's children maps a changed editor back to its row, refreshes the root and fires a row
 * update.
 */
package ui.option;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

import javax.swing.table.AbstractTableModel;

final class OptionTableModel extends AbstractTableModel {
  /**
   * One instance is kept so setRoot can detach it from the old root.
   */
  private final PropertyChangeListener childListener = new ChildPropertyListener();

  private RootEditor root;

  /**
   * Creates a new instance of OptionTableModel
   */
  public OptionTableModel(final RootEditor root) {
    if (root == null) {
      throw new IllegalArgumentException("Invalid root: " + root);
    }
    this.root = root;
    this.root.addChildPropertyChangeListener(childListener);
  }

  public void setRoot(final RootEditor root) {
    if (root == null) {
      throw new IllegalArgumentException("Invalid root: " + root);
    }
    // Detaches from the old root first, so its children no longer fire updates into this model.
    this.root.removeChildPropertyChangeListener(childListener);
    this.root = root;
    this.root.addChildPropertyChangeListener(childListener);
    fireTableDataChanged();
  }

  public int getColumnCount() {
    return 3;
  }

  public int getRowCount() {
    // E.g. two top-level editors, one an expanded group of three, give 5 rows; collapsed groups
    // count as one row.
    int result = 0;
    for (Iterator it = root.editors(); it.hasNext();) {
      OptionEditor next = (OptionEditor) it.next();
      result++;
      if (next.isGroup()) {
        EditorGroup group = (EditorGroup) next;
        if (group.isExpanded()) {
          result += group.editorCount();
        }
      }
    }
    return result;
  }

  /**
   * columnIndex is ignored; each column returns the row's editor, and a row past the end gives
   * null.
   */
  public Object getValueAt(final int rowIndex, final int columnIndex) {
    OptionEditor next;
    int index = 0;
    for (Iterator it = root.editors(); it.hasNext();) {
      next = (OptionEditor) it.next();
      if (index == rowIndex) {
        return next;
      } else {
        index++;
      }
      if (next.isGroup()) {
        EditorGroup group = (EditorGroup) next;
        if (group.isExpanded()) {
          OptionEditor nested;
          int nestedIndex = 0;
          for (Iterator iter = group.editors(); iter.hasNext();) {
            // Children of an expanded group must be OptionValueEditor instances, or this cast
            // throws.
            nested = (OptionValueEditor) iter.next();
            // E.g. a group at row 1 with three children: rowIndex 3 is reached with index 2 and
            // nestedIndex 1.
            if (index + nestedIndex == rowIndex) {
              return nested;
            } else {
              nestedIndex++;
            }
          }
          index += group.editorCount();
        }
      }
    }
    return null;
  }

  public void setValueAt(final Object value, final int rowIndex, final int columnIndex) {
    final OptionEditor editor = (OptionEditor) getValueAt(rowIndex, columnIndex);

    // Column 0 expects a group row and a Boolean; columns other than 0 and 2 are ignored.
    if (columnIndex == 0) {
      final EditorGroup group = (EditorGroup) editor;
      if (group.isExpanded() != ((Boolean) value).booleanValue()) {
        group.setExpanded(((Boolean) value).booleanValue());
        // A full data change is fired because expanding or collapsing changes the row count.
        fireTableDataChanged();
      }
    } else if (columnIndex == 2) {
      ((OptionValueEditor) editor).setValue(value);
    }
  }

  public boolean isCellEditable(final int rowIndex, final int columnIndex) {
    switch (columnIndex) {
    case 0: {
      return false;
    }
    case 2: {
      final OptionEditor oe = (OptionEditor) getValueAt(rowIndex, 0);
      return !oe.isGroup() && oe.isEditable();
    }
    default:
      return false;
    }
  }

  public Class getColumnClass(final int columnIndex) {
    // All columns report OptionEditor, so one renderer and editor type serves every cell.
    return OptionEditor.class;
  }

  boolean isGroupRow(final int row) {
    return ((OptionEditor) getValueAt(row, 0)).isGroup();
  }

  private final class ChildPropertyListener implements PropertyChangeListener {
    public void propertyChange(final PropertyChangeEvent event) {
      final Object source = event.getSource();
      if (source instanceof OptionEditor) {
        final int row = rowIndexOf(source);
        // Editors inside a collapsed group have no row and so trigger no update.
        if (row > -1) {
          root.refresh();
          fireTableRowsUpdated(row, row);
        }
      }
    }

    private int rowIndexOf(final Object instance) {
      OptionEditor next;
      int index = 0;
      for (Iterator it = root.editors(); it.hasNext();) {
        next = (OptionEditor) it.next();
        if (next == instance) {
          return index;
        } else {
          index++;
        }
        if (next.isGroup()) {
          EditorGroup group = (EditorGroup) next;
          if (group.isExpanded()) {
            OptionEditor nested;
            int nestedIndex = 0;
            for (Iterator iter = group.editors(); iter.hasNext();) {
              nested = (OptionValueEditor) iter.next();
              if (nested == instance) {
                return index + nestedIndex;
              } else {
                nestedIndex++;
              }
            }
            index += group.editorCount();
          }
        }
      }
      return -1;
    }

  }

}
