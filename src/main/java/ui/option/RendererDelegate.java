/*
 * Renders list and table cells by handing each one to a replaceable renderer, falling back to
 * Swing's default renderers when none is set. The UNDEFINED marker is always drawn by the default
 * renderer with a null value, so a custom renderer never sees it. setEditor passes the item editor
 * on to whichever of the four renderers implement ItemEditorOwner.
 */
package ui.option;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

final class RendererDelegate implements ListCellRenderer, TableCellRenderer,
    TableEditorFactory.ItemEditorOwner {
  private ListCellRenderer listRenderer;

  /**
   * Serves both as the fallback after a null setListRenderer and as the renderer for UNDEFINED
   * values.
   */
  private final ListCellRenderer defaultListRenderer = new DefaultListCellRenderer();

  private TableCellRenderer tableRenderer;

  private final TableCellRenderer defaultTableRenderer = new DefaultTableCellRenderer();

  private ItemEditor editor;

  /**
   * Creates a new instance of RendererDelegate
   */
  public RendererDelegate() {
    this.listRenderer = defaultListRenderer;
    this.tableRenderer = defaultTableRenderer;
  }

  public ListCellRenderer getListRenderer() {
    return listRenderer;
  }

  public void setListRenderer(final ListCellRenderer listRenderer) {
    // Null restores the default list renderer, so listRenderer is never null.
    if (listRenderer == null) {
      this.listRenderer = defaultListRenderer;
    } else {
      this.listRenderer = listRenderer;
    }
  }

  public Component getListCellRendererComponent(
      final JList list,
      final Object value,
      final int index,
      final boolean isSelected,
      final boolean cellHasFocus) {
    // An identity match on the marker draws an empty cell through the default renderer in place of
    // the marker object.
    return (value == OptionItem.UNDEFINED) ? defaultListRenderer.getListCellRendererComponent(
        list, null, index, isSelected, cellHasFocus) : listRenderer
        .getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
  }

  public TableCellRenderer getTableRenderer() {
    return tableRenderer;
  }

  public void setTableRenderer(final TableCellRenderer tableRenderer) {
    // Null restores the default table renderer.
    this.tableRenderer = (tableRenderer == null) ? defaultTableRenderer : tableRenderer;
  }

  public Component getTableCellRendererComponent(
      final JTable table,
      final Object value,
      final boolean isSelected,
      final boolean hasFocus,
      final int row,
      final int column) {
    // Same rule as for lists: UNDEFINED is drawn by the default table renderer with a null value.
    return (value == OptionItem.UNDEFINED) ? defaultTableRenderer.getTableCellRendererComponent(
        table, null, isSelected, hasFocus, row, column) : tableRenderer
        .getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
  }

  /**
   * Only renderers present at this call receive the editor; a renderer set afterwards gets it only
   * when setEditor is called again.
   */
  public void setEditor(final ItemEditor editor) {
    this.editor = editor;
    if (defaultTableRenderer instanceof TableEditorFactory.ItemEditorOwner) {
      ((TableEditorFactory.ItemEditorOwner) defaultTableRenderer).setEditor(editor);
    }
    if (tableRenderer instanceof TableEditorFactory.ItemEditorOwner) {
      ((TableEditorFactory.ItemEditorOwner) tableRenderer).setEditor(editor);
    }
    if (defaultListRenderer instanceof TableEditorFactory.ItemEditorOwner) {
      ((TableEditorFactory.ItemEditorOwner) defaultListRenderer).setEditor(editor);
    }
    if (listRenderer instanceof TableEditorFactory.ItemEditorOwner) {
      ((TableEditorFactory.ItemEditorOwner) listRenderer).setEditor(editor);
    }
  }

  public ItemEditor getEditor() {
    return editor;
  }

}
