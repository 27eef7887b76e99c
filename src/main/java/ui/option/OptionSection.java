package ui.option;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An ordered list of items shown as one form, or as one row of the table editor.
 */
public class OptionSection {
  /**
   * Attribute: a String such as "net" that prefixes the resource keys of group titles ("net.").
   */
  public static final String ATTRIBUTE_CONTEXT = "OptionSection.context";

  private final String name;

  private final List items = new ArrayList();

  private final PropertyStore attributes = new PropertyStore(this);

  OptionSection(final String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public OptionItem addItem(final OptionItem item) {
    items.add(item);
    return item;
  }

  public Object getAttribute(final String name) {
    return attributes.getProperty(name);
  }

  public void setAttribute(final String name, final Object value) {
    attributes.setProperty(name, value);
  }

  int itemCount() {
    return items.size();
  }

  OptionItem item(final int index) {
    return (OptionItem) items.get(index);
  }

  Iterator iterator() {
    return items.iterator();
  }

  int indexOf(final Object item) {
    return items.indexOf(item);
  }
}
