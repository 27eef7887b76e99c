/*
 * Builds option items, sections and groups, hands them to the form factory or the table factory,
 * and checks the Swing components that come back. Components are found by walking the component
 * tree, and labels by their translated text. Each test changes values from both sides: through a
 * widget, then through the item. It checks that the other side follows, and that out-of-range
 * input, vetoes and removed editors leave the item value as it was.
 */
package ui.option;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.junit.Test;

/** The option editors in a form and a table, and item vetoes, through the public factories. */
public class OptionJobsTest {
  /**
   * Gives back "Port tip" for the port tooltip key and any other tooltip key unchanged. Every
   * other key gets the prefix T:, so the form's labels read "T:port", "T:mode" and so on. Each
   * help key gets an action, so the factory can attach one to a label.
   */
  static final GuiFactory GUI = new GuiFactory() {
    public String getString(String key) {
      return key.equals("port.TOOLTIP") ? "Port tip" : key.endsWith("TOOLTIP") ? key : "T:" + key;
    }

    public Action createHelpAction(String key) {
      return new AbstractAction("Help " + key) {
        public void actionPerformed(ActionEvent e) {
        }
      };
    }
  };

  /**
   * Walks the tree depth first and collects components of the type, nested ones included, into the
   * given list, which it also returns so callers can pass a fresh list inline.
   */
  static List find(Container c, Class type, List into) {
    for (int i = 0; i < c.getComponentCount(); i++) {
      Component child = c.getComponent(i);
      if (type.isInstance(child)) {
        into.add(child);
      }
      if (child instanceof Container) {
        find((Container) child, type, into);
      }
    }
    return into;
  }

  /**
   * Fails, naming the type, unless exactly one component of that type is found.
   */
  static Object only(Container c, Class type) {
    List all = find(c, type, new ArrayList());
    assertEquals(type.getName(), 1, all.size());
    return all.get(0);
  }

  /**
   * The group is not added to any section. Its items stay where they were added, and the returned
   * group lets the caller set a card id too.
   */
  static OptionGroup group(String key, Object value, OptionItem[] items) {
    OptionGroup g = new OptionGroup();
    g.setAttribute(key, value);
    for (int i = 0; i < items.length; i++) {
      g.addItem(items[i]);
    }
    return g;
  }

  /**
   * Returns the first label with exactly this text and fails with that text if there is none.
   */
  static JLabel label(Container form, String text) {
    List labels = find(form, JLabel.class, new ArrayList());
    for (int i = 0; i < labels.size(); i++) {
      if (text.equals(((JLabel) labels.get(i)).getText())) {
        return (JLabel) labels.get(i);
      }
    }
    throw new AssertionError(text);
  }

  @Test
  public void formWithTitledGroupCardsAndComment() throws Exception {
    OptionSection s = new OptionHandler().addSection("net");
    s.setAttribute(OptionSection.ATTRIBUTE_CONTEXT, "net");
    OptionItem port = s.addItem(new IntOptionItem("port", 80, 1, 65535));
    group(OptionGroup.ATTRIBUTE_TITLE, "Proxy", new OptionItem[] {port});
    OptionItem mode = s.addItem(new EnumOptionItem("mode", "a", new Object[] {"a", "b"}));
    mode.setAttribute(DefaultEditorFactory.ATTRIBUTE_CONTROLLER_ID, "m");
    OptionItem color = s.addItem(new ColorOptionItem("color", Color.red));
    OptionItem ratio = s.addItem(new DoubleOptionItem("ratio", 0.5, 0, 1, 2));
    ratio.setTipText("Own tip");
    group(DefaultEditorFactory.ATTRIBUTE_CONTROLLER_ID, "m", new OptionItem[] {color})
        .setAttribute(DefaultEditorFactory.ATTRIBUTE_CARD_ID, "a");
    group(DefaultEditorFactory.ATTRIBUTE_CONTROLLER_ID, "m", new OptionItem[] {ratio})
        .setAttribute(DefaultEditorFactory.ATTRIBUTE_CARD_ID, "b");
    s.addItem(new CommentOptionItem("note", "Hello"));
    DefaultEditorFactory factory = new DefaultEditorFactory();
    factory.setGuiFactory(GUI);
    JComponent form = factory.createEditor(s).getComponent();

    JLabel portLabel = label(form, "T:port");
    // The title is built from the section context "net" and the group title "Proxy", then
    // translated through the factory above.
    TitledBorder border = (TitledBorder) ((JComponent) portLabel.getParent()).getBorder();
    assertEquals("T:net.GROUP.Proxy", border.getTitle());
    assertTrue(portLabel.getLabelFor() instanceof JTextField);
    assertEquals("Port tip", portLabel.getToolTipText());
    assertNotNull(portLabel.getClientProperty("HELP_ACTION_KEY"));
    // The mode tooltip key comes back unchanged from the factory, and the test expects such a
    // label to carry no tooltip.
    assertNull(label(form, "T:mode").getToolTipText());
    assertEquals("Hello", ((JTextArea) only(form, JTextArea.class)).getText());

    // Colour and ratio belong to two groups with controller id "m", the id given to the mode item,
    // with cards "a" and "b". So only the panel whose card equals the mode value is visible.
    Component swatch = label(form, "T:color").getLabelFor();
    Component slider = label(form, "T:ratio").getLabelFor();
    assertEquals("Own tip", ((JComponent) slider).getToolTipText());
    assertTrue(swatch.getParent().isVisible());
    assertFalse(slider.getParent().isVisible());
    ((JComboBox) label(form, "T:mode").getLabelFor()).setSelectedIndex(1);
    assertEquals("b", mode.getValue());
    assertFalse(swatch.getParent().isVisible());
    assertTrue(slider.getParent().isVisible());
    // Setting the item directly switches the cards back, so the link works in both directions.
    mode.setValue("a");
    assertTrue(swatch.getParent().isVisible());
  }

  @Test
  public void tableListsSectionsThatExpandAndEditsValues() throws Exception {
    OptionHandler h = new OptionHandler();
    OptionSection a = h.addSection("A");
    OptionItem i = a.addItem(new IntOptionItem("i", 1, 0, 9));
    a.addItem(new EnumOptionItem("e", "x", new Object[] {"x", "y"}));
    h.addSection("B").addItem(new ColorOptionItem("c", Color.red));
    JTable table = (JTable) ((JScrollPane) new TableEditorFactory().createEditor(h)
        .getComponent()).getViewport().getView();
    TableModel m = table.getModel();
    // Rows are A, i, e, B, c: one row per section followed by its items, so row 4 is the colour
    // item.
    assertEquals(5, m.getRowCount());
    JLabel cell = (JLabel) table.prepareRenderer(table.getCellRenderer(4, 2), 4, 2);
    assertEquals("RGB[255,0,0]", cell.getText());
    assertTrue(cell.getIcon() instanceof ColorIcon);
    assertEquals("i", ((JLabel) table.prepareRenderer(table.getCellRenderer(1, 1), 1, 1)).getText());
    assertTrue(m.isCellEditable(1, 2));
    // A section row has no value to edit in column 2.
    assertFalse(m.isCellEditable(0, 2));

    final List updated = new ArrayList();
    m.addTableModelListener(new TableModelListener() {
      public void tableChanged(TableModelEvent e) {
        updated.add(new Integer(e.getFirstRow()));
      }
    });
    m.setValueAt(new Integer(7), 1, 2);
    assertEquals(new Integer(7), i.getValue());
    assertEquals("7", ((JLabel) table.prepareRenderer(table.getCellRenderer(1, 2), 1, 2)).getText());
    assertEquals(new Integer(1), updated.get(0));

    // A click at (5,5) falls in row 0, column 0, the expander of section A. Collapsing it leaves
    // the rows A, B, c.
    table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
    assertEquals(3, m.getRowCount());
    assertEquals("+", ((JLabel) table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0)).getText());
    i.setValue(new Integer(3));
    // The item is hidden but still reports one further change event.
    assertEquals(1, updated.size() - 1);
    // Writing true to the expander cell expands section A again.
    m.setValueAt(Boolean.TRUE, 0, 0);
    assertEquals(5, m.getRowCount());
  }

  @Test
  public void sliderTextAndSliderAgreeWithinBounds() throws Exception {
    // Value 0.29 in the range 0 to 1.15 with two digits. The slider counts hundredths from the
    // minimum, so 0.29 maps to (0.29 − 0) × 100 = 29.
    OptionItem item = new DoubleOptionItem("r", 0.29, 0, 1.15, 2);
    NumberSliderPanel panel = (NumberSliderPanel) new DefaultEditorFactory().createEditor(item)
        .getComponent();
    assertEquals("0.29", panel.getTextField().getText());
    assertEquals(29, panel.getSlider().getValue());
    item.setValue(new Double(1.15));
    assertEquals("1.15", panel.getTextField().getText());
    panel.getSlider().setValue(57);
    assertEquals(new Double(0.57), item.getValue());
    assertEquals("0.57", panel.getTextField().getText());
    // 5 lies above the maximum of 1.15, so it is rejected and the text reverts to the last value.
    panel.getTextField().setText("5");
    panel.getTextField().postActionEvent();
    assertEquals("0.57", panel.getTextField().getText());
    panel.getTextField().setText("0.3");
    panel.getTextField().postActionEvent();
    assertEquals(new Double(0.3), item.getValue());
    item.setValue(OptionItem.UNDEFINED);
    assertTrue(panel.isUndefined());
    assertEquals("", panel.getTextField().getText());
    assertEquals(OptionItem.COLOR_UNDEFINED, panel.getTextField().getBackground());

    // typed text is taken when the field loses the focus, and in the table when editing stops
    OptionItem form = new DoubleOptionItem("f", 1.0, 0.5, 4, 2);
    panel = (NumberSliderPanel) new DefaultEditorFactory().createEditor(form).getComponent();
    panel.getTextField().setText("2.5");
    loseFocus(panel.getTextField());
    assertEquals(new Double(2.5), form.getValue());
    // Here the minimum is 0.5, so 2.5 maps to (2.5 − 0.5) × 100 = 200.
    assertEquals(200, panel.getSlider().getValue());
    panel.getTextField().setText("9");
    // 9 is above the maximum of 4, so it is rejected and the field shows the kept 2.5.
    loseFocus(panel.getTextField());
    assertEquals(new Double(2.5), form.getValue());
    assertEquals("2.5", panel.getTextField().getText());
    OptionHandler h = new OptionHandler();
    OptionItem cell = h.addSection("A").addItem(new DoubleOptionItem("t", 2.5, 0.5, 4, 2));
    JTable table = (JTable) ((JScrollPane) new TableEditorFactory().createEditor(h)
        .getComponent()).getViewport().getView();
    // Row 1, column 2 is the value cell of item t, which edits through the same slider panel.
    assertTrue(table.editCellAt(1, 2));
    ((NumberSliderPanel) table.getEditorComponent()).getTextField().setText("4.0");
    table.getCellEditor().stopCellEditing();
    assertEquals(new Double(4.0), cell.getValue());
  }

  /**
   * Calls focusLost on each registered focus listener directly, without moving the real keyboard
   * focus.
   */
  static void loseFocus(Component c) {
    FocusListener[] focus = c.getFocusListeners();
    for (int i = 0; i < focus.length; i++) {
      focus[i].focusLost(new FocusEvent(c, FocusEvent.FOCUS_LOST));
    }
  }

  @Test
  public void commentReadOnlyAndEditable() throws Exception {
    OptionItem item = new CommentOptionItem("c", "Line one\nLine two");
    item.setAttribute(CommentOptionItem.ATTRIBUTE_FONT_SIZE, new Integer(20));
    JScrollPane pane = (JScrollPane) new DefaultEditorFactory().createEditor(item).getComponent();
    JTextArea area = (JTextArea) pane.getViewport().getView();
    assertFalse(area.isEditable());
    assertTrue(area.getLineWrap());
    // Two rows, one for each line of the comment text.
    assertEquals(2, area.getRows());
    assertEquals(20f, area.getFont().getSize2D(), 0);
    assertEquals("Line one\nLine two", area.getText());

    // A comment editor built directly is editable, unlike the one from the factory. Once added to
    // the item's editors, it writes to the item on focus loss, and the factory's read-only area
    // follows.
    CommentEditor editable = new CommentEditor(item, null);
    item.editors.addEditor(editable);
    JTextArea text = (JTextArea) editable.textComponent;
    assertTrue(text.isEditable());
    text.setText("New");
    loseFocus(text);
    assertEquals("New", item.getValue());
    assertEquals("New", area.getText());
  }

  @Test
  public void colourSwatchAndChoiceMapping() throws Exception {
    DefaultEditorFactory factory = new DefaultEditorFactory();
    OptionItem color = new ColorOptionItem("c", Color.red);
    JButton button = (JButton) factory.createEditor(color).getComponent();
    // The button shows the colour as RGB[r,g,b] beside a colour icon and follows later item
    // changes.
    assertEquals("RGB[255,0,0]", button.getText());
    assertEquals(Color.red, ((ColorIcon) button.getIcon()).getColor());
    color.setValue(new Color(1, 2, 3));
    assertEquals("RGB[1,2,3]", button.getText());

    OptionItem choice = new EnumOptionItem("e", "b", new Object[] {"a", "b", "c"});
    ItemEditor editor = factory.createEditor(choice);
    JComboBox combo = (JComboBox) editor.getComponent();
    assertEquals(1, combo.getSelectedIndex());
    combo.setSelectedIndex(2);
    assertEquals("c", choice.getValue());
    // An undefined item value makes the editor report UNDEFINED and the renderer show empty text.
    // Setting a real value selects its entry again.
    choice.setValue(OptionItem.UNDEFINED);
    assertSame(OptionItem.UNDEFINED, editor.getValue());
    JLabel shown = (JLabel) combo.getRenderer().getListCellRendererComponent(new JList(),
        combo.getSelectedItem(), -1, false, false);
    assertEquals("", shown.getText());
    choice.setValue("a");
    assertEquals(0, combo.getSelectedIndex());
    assertEquals("a", editor.getValue());
  }

  @Test
  public void integerFieldTakesDigitsAndLeadSign() throws Exception {
    DefaultEditorFactory factory = new DefaultEditorFactory();
    OptionItem signed = new IntOptionItem("s", 5, -10, 10);
    JTextField field = (JTextField) factory.createEditor(signed).getComponent();
    assertEquals("5", field.getText());
    field.setText("");
    // Letters are dropped and a minus sign is kept only at the start, so "-1a2" becomes "-12".
    field.getDocument().insertString(0, "-1a2", null);
    assertEquals("-12", field.getText());
    // Inserted at offset 3, the x and the minus sign are dropped, leaving "-123".
    field.getDocument().insertString(3, "x-3", null);
    assertEquals("-123", field.getText());
    field.setText("-7");
    field.postActionEvent();
    assertEquals(new Integer(-7), signed.getValue());
    // 11 lies above the maximum of 10, so the value stays −7 and the text reverts.
    field.setText("11");
    field.postActionEvent();
    assertEquals(new Integer(-7), signed.getValue());
    assertEquals("-7", field.getText());

    JTextField unsigned = (JTextField) factory.createEditor(new IntOptionItem("u", 1, 0, 9))
        .getComponent();
    // With a range that starts at 0, the minus sign is dropped.
    unsigned.setText("-4");
    assertEquals("4", unsigned.getText());
  }

  @Test
  public void vetoRevertsAndRegistryReportsEditors() throws Exception {
    OptionItem item = new EnumOptionItem("e", "a", new Object[] {"a", "b"});
    final List seen = new ArrayList();
    // Registered for all properties and again for "value" after the vetoing listener. The expected
    // list shows it hears the attempt and its reversal only once each.
    VetoableChangeListener recorder = new VetoableChangeListener() {
      public void vetoableChange(PropertyChangeEvent e) {
        seen.add(e.getOldValue() + ">" + e.getNewValue());
      }
    };
    item.addVetoableChangeListener(recorder);
    item.addVetoableChangeListener("value", new VetoableChangeListener() {
      public void vetoableChange(PropertyChangeEvent e) throws PropertyVetoException {
        if ("b".equals(e.getNewValue())) {
          throw new PropertyVetoException("no b", e);
        }
      }
    });
    item.addVetoableChangeListener("value", recorder);
    final List editors = new ArrayList();
    item.addEditorListener(new Editor.Listener() {
      public void editorAdded(Editor.Event e) {
        editors.add("+" + e.getEditor().getClass().getSimpleName());
      }

      public void editorRemoved(Editor.Event e) {
        editors.add("-" + e.getEditor().getClass().getSimpleName());
      }
    });
    ItemEditor editor = new DefaultEditorFactory().createEditor(item);
    ((JComboBox) editor.getComponent()).setSelectedIndex(1);
    assertEquals("a", item.getValue());
    assertEquals("[a>b, b>a]", seen.toString());
    assertEquals(0, ((JComboBox) editor.getComponent()).getSelectedIndex());
    try {
      // Setting the vetoed value directly throws the veto exception.
      item.setValue("b");
      fail();
    } catch (PropertyVetoException expected) {
    }
    item.removeEditor(editor);
    assertEquals("[+ChoiceEditor, -ChoiceEditor]", editors.toString());
    // After removal the editor no longer follows the item and still shows "a".
    item.setValue(OptionItem.UNDEFINED);
    assertEquals("a", editor.getValue());
  }
}
