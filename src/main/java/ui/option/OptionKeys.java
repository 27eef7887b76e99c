package ui.option;

/**
 * Helpers for comparing values and for the resource keys of items.
 */
final class OptionKeys {
  private OptionKeys() {
  }

  /**
   * True unless both are null or they are equal.
   */
  static boolean differ(final Object a, final Object b) {
    return (a == null) ? (b != null) : !a.equals(b);
  }

  /**
   * The key of an item's label text; tooltip and help keys are built on it.
   */
  static String getResourceKey(final OptionItem item) {
    return item.getName();
  }
}
