package y.layout.hierarchic.incremental;

/**
 * Tells how the layout treats a node: 0 places it freely; 4 keeps it where it is, 5 keeps its
 * position in its layer, 6 keeps its coordinate across the layers.
 */
public class IncrementalHint {
  private final byte type;

  public IncrementalHint(byte type) {
    this.type = type;
  }

  public byte getType() {
    return type;
  }
}
