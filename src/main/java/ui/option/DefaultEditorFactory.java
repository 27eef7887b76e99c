package ui.option;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Makes form-style Swing editors: a GroupedSectionEditor for a section, and for an item the
 * editor of its type. Every item editor is registered with its item, whose value and enabled
 * changes it then shows.
 */
public class DefaultEditorFactory {
  /**
   * Attribute of a controlling item and of the card groups it switches: the id that joins them.
   */
  public static final String ATTRIBUTE_CONTROLLER_ID = "DefaultEditorFactory.controllerId";

  /**
   * Attribute of a card group: the String (toString) of the controlling value that shows it.
   */
  public static final String ATTRIBUTE_CARD_ID = "DefaultEditorFactory.cardId";

  /**
   * Item attribute: a Number above 0 is the share of spare height that the item's row takes.
   */
  public static final String FILL_SPACE_WEIGHT = "DefaultEditorFactory.fillSpaceWeight";

  private GuiFactory guiFactory;

  /**
   * The GuiFactory for labels, tooltips, group titles and help; null uses the plain names.
   */
  public GuiFactory getGuiFactory() {
    return guiFactory;
  }

  public void setGuiFactory(final GuiFactory guiFactory) {
    this.guiFactory = guiFactory;
  }

  /**
   * A form of the section's items, with titled groups and cards.
   */
  public Editor createEditor(final OptionSection section) {
    return new GroupedSectionEditor(section, this);
  }

  public ItemEditor createEditor(final OptionItem item) {
    final AbstractItemEditor editor;
    if (item instanceof CommentOptionItem) {
      editor = new CommentEditor(item, null, false);
    } else if (item instanceof IntOptionItem) {
      editor = new IntEditor((IntOptionItem) item);
    } else if (item instanceof DoubleOptionItem) {
      editor = new SliderEditor((DoubleOptionItem) item);
    } else if (item instanceof ColorOptionItem) {
      editor = new ColorEditor(item);
    } else {
      editor = new ChoiceEditor((EnumOptionItem) item);
    }
    item.editors.addEditor(editor);
    return editor;
  }

  /**
   * Integer field: digits only, a lead '-' when the minimum is negative.
   */
  static final class IntEditor extends BaseOptionEditor {
    IntEditor(final IntOptionItem item) {
      super(item, null, createField(item.min < 0));
    }

    private static JTextField createField(final boolean signed) {
      final DigitFilterDocument document = new DigitFilterDocument();
      document.setSignAllowed(signed);
      return new JTextField(document, null, 6);
    }

    /**
     * The typed number; a text that is no number within the bounds gives the item's value.
     */
    Object read() {
      final IntOptionItem intItem = (IntOptionItem) item;
      try {
        final Integer value = Integer.valueOf(textComponent.getText());
        if (value.intValue() >= intItem.min && value.intValue() <= intItem.max) {
          return value;
        }
      } catch (NumberFormatException e) {
        // not a number
      }
      return item.getValue();
    }
  }

  /**
   * Slider with a text field.
   */
  static final class SliderEditor extends AbstractItemEditor implements ChangeListener {
    private final NumberSliderPanel panel;

    SliderEditor(final DoubleOptionItem item) {
      super(item, new NumberSliderPanel(item.min, item.max, item.min, item.digits));
      panel = (NumberSliderPanel) component;
      display(item.getValue());
      panel.getSlider().addChangeListener(this);
      panel.getTextField().addFocusListener(new FocusAdapter() {
        public void focusLost(final FocusEvent e) {
          commit();
        }
      });
    }

    /**
     * The value, with the digits its text shows; typed text is applied first, as on Enter. An
     * undefined editor stays undefined until something is typed.
     */
    Object read() {
      return (valueUndefined && panel.getTextField().getDocument().getLength() == 0)
          ? OptionItem.UNDEFINED
          : new Double(Math.round(panel.getDoubleValue() * panel.scale) / panel.scale);
    }

    void show(final Object value) {
      panel.setDoubleValue(((Number) value).doubleValue());
      panel.resetText();
    }

    public void setValueUndefined(final boolean undefined) {
      panel.setUndefined(undefined);
      super.setValueUndefined(undefined);
    }

    public void stateChanged(final ChangeEvent e) {
      // the panel's own listener, which shows the slider's value as text, hears of it after this
      panel.resetText();
      commit();
    }
  }

  /**
   * Button with the colour's swatch and "RGB[r,g,b]", opening a colour chooser.
   */
  static final class ColorEditor extends AbstractItemEditor implements ActionListener {
    private final ColorIcon icon = new ColorIcon(null);

    ColorEditor(final OptionItem item) {
      super(item, new JButton());
      ((JButton) component).setIcon(icon);
      ((JButton) component).addActionListener(this);
      display(item.getValue());
    }

    Object read() {
      return icon.getColor();
    }

    void show(final Object value) {
      icon.setColor((Color) value);
      ((JButton) component).setText(icon.toString());
      component.repaint();
    }

    public void setValueUndefined(final boolean undefined) {
      if (undefined) {
        show(null);
      }
      super.setValueUndefined(undefined);
    }

    public void actionPerformed(final ActionEvent e) {
      final Color color = JColorChooser.showDialog(component, item.getName(), icon.getColor());
      if (color != null) {
        show(color);
        commit();
      }
    }
  }

  /**
   * Combo box of the item's values; UNDEFINED shows blank.
   */
  static final class ChoiceEditor extends AbstractItemEditor implements ActionListener {
    private final IndexedValues values;

    private final JComboBox combo;

    ChoiceEditor(final EnumOptionItem item) {
      super(item, new JComboBox(item.values));
      values = new IndexedValueList(item.values);
      combo = (JComboBox) component;
      final RendererDelegate renderer = new RendererDelegate();
      renderer.setEditor(this);
      combo.setRenderer(renderer);
      display(item.getValue());
      combo.addActionListener(this);
    }

    Object read() {
      return values.valueAt(combo.getSelectedIndex());
    }

    void show(final Object value) {
      combo.setSelectedIndex(values.indexOf(value));
    }

    public void setValueUndefined(final boolean undefined) {
      if (undefined) {
        combo.getModel().setSelectedItem(OptionItem.UNDEFINED);
      }
      super.setValueUndefined(undefined);
    }

    public void actionPerformed(final ActionEvent e) {
      commit();
    }
  }
}
