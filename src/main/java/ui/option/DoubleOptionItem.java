package ui.option;

/**
 * A Double between a minimum and a maximum with a number of decimal digits, edited with a slider
 * and a text field.
 */
public class DoubleOptionItem extends OptionItem {
  final double min;

  final double max;

  final int digits;

  public DoubleOptionItem(
      final String name,
      final double value,
      final double min,
      final double max,
      final int digits) {
    super(name, new Double(value));
    this.min = min;
    this.max = max;
    this.digits = digits;
  }
}
