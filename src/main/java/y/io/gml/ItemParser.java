package y.io.gml;

import java.util.HashMap;
import java.util.Map;

/**
 * Parses one section of a GML tree: it collects the attributes of the section and builds one
 * item from them in {@link #end()}. The sub-sections registered with {@link #addChild} are
 * handed to their own parsers, between their <code>begin()</code> and <code>end()</code>;
 * the others are skipped. The parent of a parser calls its begin and end around the section.
 */
public class ItemParser implements GMLTokenizer.Callback {
  /** The attributes of the section: key to Integer, Double, String or Boolean. */
  protected Map attributes = new HashMap();
  /** The depth of the open sub-sections; 0 means directly in the section. */
  protected int level;
  private final Map children = new HashMap();
  /** The parser of the open registered sub-section, or null. */
  private ItemParser child;

  /**
   * Starts a new item.
   */
  public void begin() {
    attributes = new HashMap();
    level = 0;
    child = null;
  }

  /**
   * Builds the item when its section ends. A plain section needs no building: its item is its
   * attribute map.
   */
  public void end() {
  }

  /** Returns the item built, here the attribute map. */
  public Object getItem() {
    return attributes;
  }

  /**
   * Registers the parser of the sub-sections of the given name, in place of an earlier one.
   */
  public void addChild(String scopeName, ItemParser parser) {
    children.put(scopeName, parser);
  }

  public void beginScope(String name) {
    if (child != null) {
      child.beginScope(name);
    } else if (level == 0 && children.get(name) != null) {
      child = (ItemParser) children.get(name);
      child.begin();
    }
    level++;
  }

  public void endScope() {
    level--;
    if (child != null) {
      if (level > 0) {
        child.endScope();
      } else {
        ItemParser done = child;
        child = null;
        done.end();
      }
    }
  }

  public void attribute(String key, Object value) {
    if (child != null) {
      child.attribute(key, value);
    } else if (level == 0) {
      attributes.put(key, value);
    }
  }

  /** Returns the attribute as text, or "" if there is none. */
  public String getString(String key) {
    Object v = attributes.get(key);
    return v != null ? v.toString() : "";
  }

  public int getInt(String key) {
    return getInt(key, 0);
  }

  /** Returns a number or numeric text attribute as an int, or <code>dflt</code> if there is none. */
  public int getInt(String key, int dflt) {
    Object v = attributes.get(key);
    if (v == null) {
      return dflt;
    }
    return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString().trim());
  }

  public double getDouble(String key) {
    return getDouble(key, 0);
  }

  /** Returns a number or numeric text attribute as a double, or <code>dflt</code> if there is none. */
  public double getDouble(String key, double dflt) {
    Object v = attributes.get(key);
    if (v == null) {
      return dflt;
    }
    return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(v.toString().trim());
  }

  /**
   * Returns whether the attribute is true: a Boolean, a number other than 0, or the text
   * "1" or "true". An absent attribute is false.
   */
  public boolean getBoolean(String key) {
    Object v = attributes.get(key);
    if (v instanceof Boolean) {
      return ((Boolean) v).booleanValue();
    }
    return v instanceof Number ? ((Number) v).intValue() != 0 : "1".equals(v) || "true".equals(v);
  }
}
