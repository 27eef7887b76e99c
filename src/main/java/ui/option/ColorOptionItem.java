package ui.option;

import java.awt.Color;

/**
 * A Color, edited through a button that shows its swatch and opens a colour chooser.
 */
public class ColorOptionItem extends OptionItem {
  public ColorOptionItem(final String name, final Color value) {
    super(name, value);
  }
}
