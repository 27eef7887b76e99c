package ui.option;

/**
 * An Integer between a minimum and a maximum, edited in a digits-only field.
 */
public class IntOptionItem extends OptionItem {
  final int min;

  final int max;

  public IntOptionItem(final String name, final int value, final int min, final int max) {
    super(name, new Integer(value));
    this.min = min;
    this.max = max;
  }
}
