package ui.option;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.AbstractCellEditor;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Makes the table editor (a property sheet) of a handler: one row per section that expands to one
 * row per item. Column 0 holds the expand toggle, column 1 the names and column 2 the values,
 * which are edited through the items' editors.
 */
public class TableEditorFactory {
  /**
   * A renderer or cell editor that is told which item editor's row it serves.
   */
  interface ItemEditorOwner {
    void setEditor(ItemEditor editor);
  }

  private final DefaultEditorFactory itemFactory = new DefaultEditorFactory();

  public Editor createEditor(final OptionHandler handler) {
    final RootEditor root = new RootEditor(handler.sections.size());
    for (Iterator it = handler.sections.iterator(); it.hasNext();) {
      final OptionSection section = (OptionSection) it.next();
      final SectionRow row = new SectionRow(section);
      for (Iterator items = section.iterator(); items.hasNext();) {
        row.addEditor(itemFactory.createEditor((OptionItem) items.next()));
      }
      root.addEditor(row);
    }
    final OptionTableModel model = new OptionTableModel(root);
    final JTable table = new JTable(model);
    final Cells cells = new Cells();
    table.setDefaultRenderer(OptionEditor.class, cells);
    table.setDefaultEditor(OptionEditor.class, cells);
    table.getColumnModel().getColumn(0).setMaxWidth(20);
    // A click on the toggle of a section row expands or collapses it.
    table.addMouseListener(new MouseAdapter() {
      public void mouseClicked(final MouseEvent e) {
        final int row = table.rowAtPoint(e.getPoint());
        if (row > -1 && table.columnAtPoint(e.getPoint()) == 0 && model.isGroupRow(row)) {
          final boolean expanded = ((EditorGroup) model.getValueAt(row, 0)).isExpanded();
          model.setValueAt(Boolean.valueOf(!expanded), row, 0);
        }
      }
    });
    root.component = new JScrollPane(table);
    return root;
  }

  /**
   * The row of a section; its header label shows the section's name.
   */
  static final class SectionRow extends DefaultCompoundEditor implements EditorGroup {
    private final JLabel header;

    private boolean expanded = true;

    SectionRow(final OptionSection section) {
      super(section.itemCount());
      header = new JLabel(section.getName());
    }

    public JComponent getComponent() {
      return header;
    }

    public boolean isGroup() {
      return true;
    }

    public boolean isEditable() {
      return false;
    }

    public boolean isExpanded() {
      return expanded;
    }

    public void setExpanded(final boolean expanded) {
      this.expanded = expanded;
    }
  }

  /**
   * Renders the rows, and edits value cells with the row's item editor.
   */
  private static final class Cells extends AbstractCellEditor implements TableCellRenderer,
      TableCellEditor {
    private final DefaultTableCellRenderer text = new DefaultTableCellRenderer();

    private final RendererDelegate values = new RendererDelegate();

    private ItemEditor editing;

    Cells() {
      // Colours come as ColorIcons, shown as swatch and "RGB[r,g,b]".
      values.setTableRenderer(new DefaultTableCellRenderer() {
        protected void setValue(final Object value) {
          setIcon((value instanceof Icon) ? (Icon) value : null);
          super.setValue(value);
        }
      });
    }

    public Component getTableCellRendererComponent(
        final JTable table,
        final Object row,
        final boolean isSelected,
        final boolean hasFocus,
        final int rowIndex,
        final int column) {
      if (row instanceof SectionRow) {
        final SectionRow section = (SectionRow) row;
        if (column == 1) {
          return section.getComponent();
        }
        final String toggle = (column == 0) ? (section.isExpanded() ? "-" : "+") : "";
        return text.getTableCellRendererComponent(table, toggle, isSelected, hasFocus, rowIndex,
            column);
      }
      final AbstractItemEditor editor = (AbstractItemEditor) row;
      if (column < 2) {
        final String name = (column == 1) ? editor.item.getName() : "";
        return text.getTableCellRendererComponent(table, name, isSelected, hasFocus, rowIndex,
            column);
      }
      values.setEditor(editor);
      final Object value = editor.getValue();
      return values.getTableCellRendererComponent(table, (value instanceof Color) ? new ColorIcon(
          (Color) value) : value, isSelected, hasFocus, rowIndex, column);
    }

    public Component getTableCellEditorComponent(
        final JTable table,
        final Object row,
        final boolean isSelected,
        final int rowIndex,
        final int column) {
      editing = (ItemEditor) row;
      return editing.getComponent();
    }

    public Object getCellEditorValue() {
      return editing.getValue();
    }
  }
}
