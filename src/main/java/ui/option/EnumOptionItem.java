package ui.option;

/**
 * A choice from a fixed list of values, edited in a combo box.
 */
public class EnumOptionItem extends OptionItem {
  final Object[] values;

  public EnumOptionItem(final String name, final Object value, final Object[] values) {
    super(name, value);
    this.values = values;
  }
}
