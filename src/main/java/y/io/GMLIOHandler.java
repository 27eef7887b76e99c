package y.io;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;

import y.io.gml.EncoderFactory;
import y.io.gml.GMLEncoder;
import y.io.gml.GMLTokenizer;
import y.io.gml.ParserFactory;
import y.view.Graph2D;

/**
 * Reads and writes a Graph2D as GML text: a <code>graph</code> section with the nodes, their
 * geometry, colours and labels, and the edges, their paths and labels. For a graph managed by a
 * HierarchyManager it also writes groups, folders with their inner graphs and inter-edges; to
 * read them back, create the HierarchyManager of the graph before reading.
 */
public class GMLIOHandler {

  public GMLIOHandler() {
  }

  public String getFileFormatString() {
    return "GML Format";
  }

  public String getFileNameExtension() {
    return "gml";
  }

  public void write(Graph2D graph, OutputStream out) throws IOException {
    PrintWriter printWriter = new PrintWriter(out);
    getEncoderFactory().createGMLEncoder().encode(graph, new GMLEncoder(printWriter));
    printWriter.flush();
  }

  /**
   * Reads a graph into the given one from a URL, or from a file if the name is no URL.
   * That URL becomes the URL of the graph.
   * @throws IOException if it cannot be read or is malformed
   */
  public void read(Graph2D graph, String name) throws IOException {
    URL url;
    try {
      url = new URL(name);
    } catch (MalformedURLException e) {
      url = new File(name).toURI().toURL();
    }
    graph.setURL(url);
    Reader reader = new BufferedReader(new InputStreamReader(url.openStream()));
    try {
      read(graph, reader);
    } finally {
      reader.close();
    }
  }

  /**
   * Parses the input with a <code>GMLTokenizer</code> that passes the tokens to a GML parser
   * callback for the given graph.
   */
  protected void read(Graph2D graph, Reader reader) throws IOException {
    new GMLTokenizer(getParserFactory().createGMLParser(graph)).parse(reader);
  }

  public ParserFactory getParserFactory() {
    return new ParserFactory();
  }

  public EncoderFactory getEncoderFactory() {
    return new EncoderFactory();
  }

  /**
   * Returns the colour as <code>#RRGGBB</code>, or <code>#RRGGBBAA</code> if it is not opaque.
   */
  public static String convertColor(Color c) {
    String s = "#" + Integer.toHexString(0x1000000 | c.getRGB() & 0xffffff).substring(1);
    if (c.getAlpha() < 255) {
      s += Integer.toHexString(0x100 | c.getAlpha()).substring(1);
    }
    return s.toUpperCase();
  }

  /**
   * Returns the colour of a text <code>#RRGGBB</code> or <code>#RRGGBBAA</code>.
   */
  public static Color decodeColor(String s) {
    int rgb = Integer.parseInt(s.substring(1, 7), 16);
    int alpha = s.length() > 7 ? Integer.parseInt(s.substring(7, 9), 16) : 255;
    return new Color(alpha << 24 | rgb, true);
  }
}
