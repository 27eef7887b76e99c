package ui.option;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Names a set of items: either a titled box (a String ATTRIBUTE_TITLE and no controller id) or
 * one card of the cards switched by a controlling item (DefaultEditorFactory's
 * ATTRIBUTE_CONTROLLER_ID, shared with that item, and ATTRIBUTE_CARD_ID).
 */
public class OptionGroup {
  public static final String ATTRIBUTE_TITLE = "OptionGroup.title";

  private final List items = new ArrayList();

  private final PropertyStore attributes = new PropertyStore(this);

  public Object getAttribute(final String name) {
    return attributes.getProperty(name);
  }

  public void setAttribute(final String name, final Object value) {
    attributes.setProperty(name, value);
  }

  /**
   * Adds an item, and this group to the item's OptionItem.ATTRIBUTE_GROUPS.
   */
  public OptionItem addItem(final OptionItem item) {
    items.add(item);
    Collection groups = (Collection) item.getAttribute(OptionItem.ATTRIBUTE_GROUPS);
    if (groups == null) {
      groups = new ArrayList();
      item.setAttribute(OptionItem.ATTRIBUTE_GROUPS, groups);
    }
    groups.add(this);
    return item;
  }

  Iterator items() {
    return items.iterator();
  }
}
