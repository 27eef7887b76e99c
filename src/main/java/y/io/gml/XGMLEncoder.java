package y.io.gml;

import java.io.PrintWriter;

/**
 * Writes a tree of sections and typed attributes as XML: <code>&lt;section name=".."&gt;</code>
 * elements holding <code>&lt;attribute key=".." type=".."&gt;value&lt;/attribute&gt;</code> elements.
 * The XML declaration goes before the first section; all text is escaped to ASCII.
 */
public class XGMLEncoder extends GMLEncoder {

  public XGMLEncoder(PrintWriter out) {
    super(out);
  }

  public void beginSection(String name) {
    if (depth == 0) {
      out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    }
    indent();
    out.println("<section name=\"" + escape(name) + "\">");
    depth++;
  }

  public void endSection() {
    depth--;
    indent();
    out.println("</section>");
  }

  public void addAttribute(String key, boolean value) {
    attribute(key, "boolean", String.valueOf(value));
  }

  protected void attribute(String key, String type, String value) {
    indent();
    out.println("<attribute key=\"" + escape(key) + "\" type=\"" + type + "\">" + escape(value) + "</attribute>");
  }
}
