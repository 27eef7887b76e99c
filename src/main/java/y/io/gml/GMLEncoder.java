package y.io.gml;

import java.io.PrintWriter;

/**
 * Writes a tree of sections and typed attributes as GML text: <code>key value</code> lines and
 * <code>key [ ... ]</code> sections. Strings are quoted; quotes, <code>&amp;</code>,
 * <code>&lt;</code>, <code>&gt;</code> and characters beyond ASCII are written as entities.
 */
public class GMLEncoder {
  /** The characters written as entities, and the entities at the same index. */
  static final String SPECIALS = "\"&<>";
  static final String[] ENTITIES = {"&quot;", "&amp;", "&lt;", "&gt;"};

  protected final PrintWriter out;
  /** The number of open sections. */
  protected int depth;

  public GMLEncoder(PrintWriter out) {
    this.out = out;
  }

  public void beginSection(String name) {
    indent();
    out.println(name + " [");
    depth++;
  }

  public void endSection() {
    depth--;
    indent();
    out.println("]");
  }

  public void addAttribute(String key, String value) {
    attribute(key, "String", value);
  }

  public void addAttribute(String key, int value) {
    attribute(key, "int", String.valueOf(value));
  }

  public void addAttribute(String key, double value) {
    attribute(key, "double", String.valueOf(value));
  }

  /** GML has no booleans: they are written as 1 and 0. */
  public void addAttribute(String key, boolean value) {
    addAttribute(key, value ? 1 : 0);
  }

  /**
   * Writes an attribute of the given type ("String", "int", "double" or "boolean") with the
   * text of its value.
   */
  protected void attribute(String key, String type, String value) {
    indent();
    out.println(key + " " + ("String".equals(type) ? "\"" + escape(value) + "\"" : value));
  }

  protected void indent() {
    for (int i = 0; i < depth; i++) {
      out.print("  ");
    }
  }

  /** Returns the text with the special characters and those beyond ASCII as entities. */
  static String escape(String s) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i = s.offsetByCodePoints(i, 1)) {
      int c = s.codePointAt(i);
      int k = SPECIALS.indexOf(c);
      if (k >= 0) {
        sb.append(ENTITIES[k]);
      } else if (c > 126) {
        sb.append("&#").append(c).append(';');
      } else {
        sb.append((char) c);
      }
    }
    return sb.toString();
  }
}
