package y.io.gml;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;

/**
 * A lexer for GML text: a list of <code>key value</code> pairs, where a value is an
 * integer, a real, a quoted string or a list <code>[ ... ]</code> of pairs, a section.
 * Lines starting with <code>#</code> are comments. It passes the tree to a {@link Callback}.
 */
public class GMLTokenizer {

  /**
   * Receives the sections and attributes of a GML tree in document order.
   */
  public interface Callback {
    /** A section <code>key [</code> begins. */
    void beginScope(String key);

    /** The innermost open section ends. */
    void endScope();

    /** An attribute of the innermost open section, an Integer, Double, String or Boolean. */
    void attribute(String key, Object value);
  }

  private final Callback callback;
  private Reader in;
  private int c;
  private int line;
  private boolean quoted;

  public GMLTokenizer(Callback callback) {
    this.callback = callback;
  }

  /**
   * Reads the text and passes it to the callback.
   * @throws IOException if the text is no well-formed GML
   */
  public void parse(Reader reader) throws IOException {
    in = reader;
    line = 1;
    c = in.read();
    int depth = 0;
    for (String key = next(); key != null; key = next()) {
      if ("]".equals(key) && !quoted) {
        if (depth-- == 0) {
          throw error("unmatched ]");
        }
        callback.endScope();
        continue;
      }
      if (quoted || !Character.isLetter(key.charAt(0))) {
        throw error("key expected, not " + key);
      }
      String value = next();
      if (value == null || !quoted && "]".equals(value)) {
        throw error("value of " + key + " missing");
      }
      if (quoted) {
        callback.attribute(key, value);
      } else if ("[".equals(value)) {
        depth++;
        callback.beginScope(key);
      } else {
        callback.attribute(key, number(value));
      }
    }
    if (depth > 0) {
      throw error(depth + " sections not closed");
    }
  }

  /** Returns an Integer, or a Double, for the text of a number. */
  private Object number(String s) throws IOException {
    try {
      return Integer.valueOf(s);
    } catch (NumberFormatException e) {
      try {
        return Double.valueOf(s);
      } catch (NumberFormatException e2) {
        throw error("no number: " + s);
      }
    }
  }

  /**
   * Returns the next token, or <code>null</code> at the end of the text: a bracket, a word or
   * the decoded content of a string, which sets <code>quoted</code>.
   */
  private String next() throws IOException {
    while (Character.isWhitespace((char) c) || c == '#') {
      if (c == '#') {
        while (c != -1 && c != '\n') {
          c = in.read();
        }
      } else {
        if (c == '\n') {
          line++;
        }
        c = in.read();
      }
    }
    if (c == -1) {
      return null;
    }
    StringBuffer sb = new StringBuffer();
    quoted = c == '"';
    if (quoted) {
      for (c = in.read(); c != '"'; c = in.read()) {
        if (c == -1) {
          throw error("string not closed");
        }
        if (c == '\n') {
          line++;
        }
        sb.append((char) c);
      }
      c = in.read();
      try {
        return decode(sb.toString());
      } catch (NumberFormatException e) {
        throw error("bad character reference in " + sb);
      }
    }
    do {
      sb.append((char) c);
      c = in.read();
    } while (c != -1 && !Character.isWhitespace((char) c) && c != '[' && c != ']' && c != '"'
             && sb.charAt(0) != '[' && sb.charAt(0) != ']');
    return sb.toString();
  }

  /**
   * Replaces the character references and entities that {@link GMLEncoder} writes by their
   * characters.
   */
  static String decode(String s) {
    StringBuffer sb = new StringBuffer();
    int i = 0;
    while (i < s.length()) {
      int semi = s.charAt(i) == '&' ? s.indexOf(';', i) : -1;
      int k = semi > 0 ? Arrays.asList(GMLEncoder.ENTITIES).indexOf(s.substring(i, semi + 1)) : -1;
      if (k >= 0) {
        sb.append(GMLEncoder.SPECIALS.charAt(k));
        i = semi + 1;
      } else if (semi > 0 && s.startsWith("&#", i)) {
        sb.appendCodePoint(Integer.parseInt(s.substring(i + 2, semi)));
        i = semi + 1;
      } else {
        sb.append(s.charAt(i++));
      }
    }
    return sb.toString();
  }

  private IOException error(String msg) {
    return new IOException("GML line " + line + ": " + msg);
  }
}
