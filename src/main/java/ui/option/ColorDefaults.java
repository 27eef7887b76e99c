package ui.option;

import java.awt.Color;
import java.awt.SystemColor;

import javax.swing.UIManager;

/**
 * Colours of option editors: those of the look and feel, with fallbacks for keys a look leaves
 * out.
 */
final class ColorDefaults {
  private static final Object[] FALLBACKS = {
      "TextArea.background", Color.white,
      "TextArea.inactiveBackground", SystemColor.control,
      "Label.foreground", Color.black,
      "Label.disabledForeground", Color.gray};

  private ColorDefaults() {
  }

  static Color getColor(final String key) {
    Color color = UIManager.getColor(key);
    for (int i = 0; color == null && i < FALLBACKS.length; i += 2) {
      if (FALLBACKS[i].equals(key)) {
        color = (Color) FALLBACKS[i + 1];
      }
    }
    return color;
  }

  /**
   * The background of editors whose value is undefined.
   */
  static Color getUndefinedBackground() {
    return OptionItem.COLOR_UNDEFINED;
  }
}
