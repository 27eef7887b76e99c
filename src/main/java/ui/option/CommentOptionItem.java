package ui.option;

/**
 * Read-only text, shown as a wrapped text area across the whole row with no label.
 */
public class CommentOptionItem extends OptionItem {
  /**
   * Attribute: a Number that replaces the point size of the text's font.
   */
  public static final String ATTRIBUTE_FONT_SIZE = "CommentOptionItem.fontSize";

  public CommentOptionItem(final String name, final String text) {
    super(name, text);
  }

  public boolean wantsVisibleName() {
    return false;
  }
}
