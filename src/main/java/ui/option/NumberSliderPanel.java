/*
 * Pairs a JSlider with a text field to edit one number in the range from minimum to maximum, with
 * the slider counting integer steps of 1/scale, where scale is 10 to the power digits and 1 in
 * integer mode. configure sets the range, the end labels and the value. Moving the slider rewrites
 * the text through resetText. Pressing Enter in the field or reading a value runs commitText,
 * which parses the text and then moves the slider, widens the range if allowed, or restores the
 * text. The undefined flag blanks the field and tints it.
 */
package ui.option;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class NumberSliderPanel extends JPanel {

  JSlider slider;

  JTextField textField;

  double minimum;

  double maximum;

  /**
   * Set to 0 by every configure call, so slider step 0 always stands for minimum.
   */
  double origin;

  /**
   * Number of slider steps between minimum and maximum, rounded to a whole step.
   */
  double span;

  /**
   * Steps per unit; in integer mode it is 1, so a slider value is simply the number minus minimum.
   */
  double scale;

  /**
   * When set, commitText widens the range to a typed value above maximum instead of rejecting it.
   */
  boolean extendMaximum;

  /**
   * When set, commitText widens the range to a typed value below minimum instead of rejecting it.
   */
  boolean extendMinimum;

  boolean integerValues;

  boolean paintLabels = true;

  boolean undefined;

  public NumberSliderPanel(final int min, final int max, final int value) {
    init(min, max, value, 0, true);
  }

  public NumberSliderPanel(
      final int min,
      final int max,
      final int value,
      final int sliderWidth,
      final int textWidth) {
    // Digits 0 keeps scale at 1, so the integer constructors step by whole numbers.
    init(min, max, value, 0, true);
    slider.setPreferredSize(new Dimension(sliderWidth, slider.getPreferredSize().height));
    textField.setPreferredSize(new Dimension(textWidth, textField.getPreferredSize().height));
  }

  public NumberSliderPanel(
      final double min,
      final double max,
      final double value,
      final int digits) {
    init(min, max, value, digits, false);
  }

  public NumberSliderPanel(
      final double min,
      final double max,
      final double value,
      final int sliderWidth,
      final int textWidth) {
    this(min, max, value, sliderWidth, textWidth, 2);
  }

  public NumberSliderPanel(
      final double min,
      final double max,
      final double value,
      final int sliderWidth,
      final int textWidth,
      final int digits) {
    init(min, max, value, digits, false);
    slider.setPreferredSize(new Dimension(sliderWidth, slider.getPreferredSize().height));
    textField.setPreferredSize(new Dimension(textWidth, textField.getPreferredSize().height));
  }

  public void setExtendMinimum(final boolean en) {
    extendMinimum = en;
  }

  public void setExtendMaximum(final boolean en) {
    extendMaximum = en;
  }

  public void setPaintLabels(final boolean en) {
    paintLabels = en;
    // re-configure
    configure(this.minimum, this.maximum, fromSliderValue(slider.getValue()));
  }

  public double getDoubleValue() {
    // Commits pending text first, so a value typed but not yet confirmed with Enter is the one
    // returned.
    commitText();
    return fromSliderValue(slider.getValue());
  }

  public int getIntValue() {
    // The cast truncates toward zero, e.g. 2.9 gives 2 and -2.9 gives -2.
    return (int) getDoubleValue();
  }

  public Object getValue() {
    return integerValues ? new Integer(getIntValue()) : new Double(getDoubleValue());
  }

  public void setDoubleValue(final double d) {
    // always set all properties through configure
    configure(minimum, maximum, d);
  }

  public void setIntValue(final int i) {
    setDoubleValue(i);
  }

  public JTextField getTextField() {
    return textField;
  }

  public JSlider getSlider() {
    return slider;
  }

  private void init(
      final double min,
      final double max,
      final double value,
      final int digits,
      final boolean onlyInt) {
    integerValues = onlyInt;

    scale = 1;
    // Computes 10 to the power digits, e.g. digits 2 gives scale 100; zero or negative digits
    // leave it at 1.
    for (int i = 0; i < digits; ++i) {
      scale *= 10;
    }

    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

    slider = new JSlider();

    // configure runs before the change listener is attached, since its setValue would otherwise
    // call resetText while textField is still null.
    configure(min, max, value);

    slider.addChangeListener(new SliderChangeListener());

    textField = new JTextField(4);
    Dimension pf = new Dimension(500, 28);
    textField.setMaximumSize(pf);
    pf = slider.getPreferredSize();
    pf.width = 100;
    slider.setPreferredSize(pf);
    // Fills the new field from the slider value that configure just set.
    resetText();
    textField.setEditable(true);
    textField.addActionListener(new TextActionListener());

    Box textBox = new Box(BoxLayout.Y_AXIS);
    textBox.add(Box.createGlue());
    textBox.add(textField);
    textBox.add(Box.createGlue());
    this.add(slider);
    this.add(Box.createHorizontalStrut(10));
    this.add(textBox);
  }

  int toSliderValue(final double d) {
    // E.g. minimum 0.5, scale 100 and d 1.25 give 125 - 50 = 75, rounded to the nearest step.
    return (int) Math.round((d * scale) - (scale * minimum));
  }

  double fromSliderValue(final int i) {
    // With origin 0 this is i / scale + minimum, e.g. minimum 0.5, scale 100 and step 75 give 0.75
    // + 0.5 = 1.25.
    return (i / scale) + minimum - (origin / scale);
  }

  void configure(final double min, final double max, final double d) {
    maximum = max;
    minimum = min;
    // E.g. minimum 0.5, maximum 2 and scale 100 give 150 steps; the slider's minimum stays at
    // JSlider's default of 0.
    span = Math.round(scale * (max - min));
    origin = 0;
    slider.setPaintLabels(paintLabels);
    // Only the two ends get labels: step 0 shows minimum and the last step shows max.
    final Hashtable lt = new Hashtable(5);
    if (integerValues) {
      lt.put(new Integer((int) origin), new JLabel("" + (int) minimum, SwingConstants.RIGHT));
      lt.put(new Integer((int) span), new JLabel("" + (int) max, SwingConstants.LEFT));
    } else {
      lt.put(new Integer((int) origin), new JLabel("" + minimum, SwingConstants.RIGHT));
      lt.put(new Integer((int) span), new JLabel("" + max, SwingConstants.LEFT));
    }
    slider.setMaximum((int) span);
    // JSlider clamps the value to its range, so a value outside minimum and max lands on the
    // nearer end.
    slider.setValue(toSliderValue(d));
    slider.setLabelTable(lt);
  }

  void commitText() {
    final String s = textField.getText();
    try {
      double d;
      if (integerValues) {
        d = Integer.parseInt(s);

      } else {
        d = Double.parseDouble(s);
      }
      if (d < minimum) {
        if (extendMinimum) {
          // The typed value becomes the new minimum and the current value, e.g. typing -5 into a 0
          // to 10 panel gives a -5 to 10 range at -5.
          configure(d, maximum, d);
        } else {
          resetText();
        }
      } else if (d > maximum) {
        if (extendMaximum) {
          configure(minimum, d, d);
        } else {
          resetText();
        }
      } else {
        slider.setValue(toSliderValue(d));
      }
    } catch (final Exception e) {
      resetText();
      return;
    }
  }

  void resetText() {
    double d;
    // rounding
    d = Math.round(fromSliderValue(slider.getValue()) * scale) / scale;
    if (integerValues) {
      textField.setText("" + (int) d);
    } else {
      textField.setText("" + d);
    }
    // Any rewrite of the text also ends the undefined state.
    setUndefined(false);
  }

  public boolean isUndefined() {
    return undefined;
  }

  public void setUndefined(final boolean undefined) {
    this.undefined = undefined;
    if (this.undefined) {
      textField.setText("");
      textField.setBackground(OptionItem.COLOR_UNDEFINED);
    } else {
      textField.setBackground(Color.white);
    }
  }

  public void setEnabled(final boolean enabled) {
    super.setEnabled(enabled);
    // slider and textField are null until init runs, so these guards cover any earlier call.
    if (slider != null) {
      slider.setEnabled(enabled);
      // The end labels are recoloured to match the enabled state, since they are separate
      // components inside the label table.
      final Color c = ColorDefaults
          .getColor(enabled ? "Label.foreground" : "Label.disabledForeground");
      final Dictionary dictionary = slider.getLabelTable();
      if (dictionary != null) {
        final Enumeration keys = dictionary.keys();
        while (keys.hasMoreElements()) {
          final Object label = dictionary.get(keys.nextElement());
          if (label instanceof JComponent) {
            ((JComponent) label).setForeground(c);
          }
        }
      }
    }
    if (textField != null) {
      textField.setEnabled(enabled);
    }
  }

  public void setBackground(final Color bg) {
    super.setBackground(bg);
    if (slider != null) {
      slider.setBackground(bg);
    }
  }

  class SliderChangeListener implements ChangeListener {
    public void stateChanged(final ChangeEvent e) {
      resetText();
    }
  }

  class TextActionListener implements ActionListener {
    public void actionPerformed(final ActionEvent ae) {
      commitText();
    }
  }
}
