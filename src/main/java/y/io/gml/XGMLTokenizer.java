package y.io.gml;

import java.io.IOException;
import java.io.Reader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the XML form of GML, as {@link XGMLEncoder} writes it, with the JDK's XML parser and
 * passes the tree to a {@link GMLTokenizer.Callback} as {@link GMLTokenizer} does with GML text.
 * The document element is not passed on: its attributes and sections are the top level.
 * Values of type int, double and boolean become an Integer, Double or Boolean; others Strings.
 */
public class XGMLTokenizer extends DefaultHandler {
  private final GMLTokenizer.Callback callback;
  private int depth;
  private String key;
  private String type;
  private StringBuffer text;

  public XGMLTokenizer(GMLTokenizer.Callback callback) {
    this.callback = callback;
  }

  /**
   * Reads the XML and passes it to the callback.
   * @throws IOException if the text is no well-formed XGML
   */
  public void parse(Reader reader) throws IOException {
    depth = 0;
    try {
      SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(reader), this);
    } catch (SAXException e) {
      throw new IOException("XGML: " + e.getMessage(), e);
    } catch (ParserConfigurationException e) {
      throw new IOException(e.getMessage(), e);
    }
  }

  public void startElement(String uri, String localName, String qName, Attributes atts) {
    if ("section".equals(qName)) {
      if (depth++ > 0) {
        callback.beginScope(atts.getValue("name"));
      }
    } else if ("attribute".equals(qName)) {
      key = atts.getValue("key");
      type = atts.getValue("type");
      text = new StringBuffer();
    }
  }

  public void characters(char[] ch, int start, int length) {
    if (text != null) {
      text.append(ch, start, length);
    }
  }

  public void endElement(String uri, String localName, String qName) throws SAXException {
    if ("section".equals(qName)) {
      if (--depth > 0) {
        callback.endScope();
      }
    } else if ("attribute".equals(qName)) {
      String s = text.toString();
      text = null;
      try {
        if ("int".equals(type)) {
          callback.attribute(key, Integer.valueOf(s.trim()));
        } else if ("double".equals(type)) {
          callback.attribute(key, Double.valueOf(s.trim()));
        } else if ("boolean".equals(type)) {
          callback.attribute(key, Boolean.valueOf(s.trim()));
        } else {
          callback.attribute(key, s);
        }
      } catch (NumberFormatException e) {
        throw new SAXException("no " + type + ": " + s);
      }
    }
  }
}
