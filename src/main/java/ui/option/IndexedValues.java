package ui.option;

/**
 * Maps between list indices and values, for choice items.
 */
interface IndexedValues {
  /**
   * The index of a value, or -1.
   */
  int indexOf(Object value);

  /**
   * The value at an index.
   */
  Object valueAt(int index);
}
