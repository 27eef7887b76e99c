package y.io.gml;

import java.io.IOException;

/**
 * Writes an object as attributes and sections of a GML tree.
 */
public interface ObjectEncoder {
  void encode(Object value, GMLEncoder encoder) throws IOException;
}
