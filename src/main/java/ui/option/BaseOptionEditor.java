package ui.option;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Map;

import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Item editor on a text component. It shows the value as text and writes the text back when the
 * component loses the focus or, in a text field, on Enter.
 */
abstract class BaseOptionEditor extends AbstractItemEditor {
  protected JTextComponent textComponent;

  /**
   * The map holds the factory's editor settings; text editors read none.
   */
  BaseOptionEditor(final OptionItem item, final Map map, final JTextComponent c) {
    super(item, c);
    textComponent = c;
    display(item.getValue());
    final Committer committer = new Committer();
    c.addFocusListener(committer);
    if (c instanceof JTextField) {
      ((JTextField) c).addActionListener(committer);
    }
  }

  /**
   * The text; an undefined editor stays undefined until something is typed.
   */
  Object read() {
    return (valueUndefined && textComponent.getDocument().getLength() == 0) ? OptionItem.UNDEFINED
        : textComponent.getText();
  }

  void show(final Object value) {
    textComponent.setText((value == null) ? "" : value.toString());
  }

  public void setValueUndefined(final boolean undefined) {
    if (undefined) {
      textComponent.setText("");
    }
    super.setValueUndefined(undefined);
  }

  /**
   * As many rows as the item's text has lines.
   */
  static int getRows(final OptionItem item) {
    final String text = String.valueOf(item.getValue());
    int rows = 1;
    for (int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', i + 1)) {
      rows++;
    }
    return rows;
  }

  /**
   * As many columns as the longest line of the item's text, at most 40; longer lines wrap.
   */
  static int getColumns(final OptionItem item) {
    final String[] lines = String.valueOf(item.getValue()).split("\n");
    int columns = 1;
    for (int i = 0; i < lines.length; i++) {
      columns = Math.max(columns, Math.min(lines[i].length(), 40));
    }
    return columns;
  }

  private final class Committer extends FocusAdapter implements ActionListener {
    public void focusLost(final FocusEvent e) {
      commit();
    }

    public void actionPerformed(final ActionEvent e) {
      commit();
    }
  }
}
