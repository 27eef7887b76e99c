package y.layout.hierarchic.incremental;

/**
 * The layers of a layered drawing, from top to bottom.
 */
public interface Layers {
  int size();

  Layer getLayer(int index);

  /**
   * Creates an empty layer of the given type and inserts it at the given index; the layers from
   * there on move down by one.
   */
  Layer insert(byte type, int index);
}
