package y.io.gml;

/**
 * Creates the encoders that write a graph.
 */
public class EncoderFactory {
  /**
   * Returns the encoder of a whole Graph2D, which writes its <code>graph</code> section.
   */
  public ObjectEncoder createGMLEncoder() {
    return new GraphEncoder();
  }
}
