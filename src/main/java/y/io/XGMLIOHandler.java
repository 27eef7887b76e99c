/*
 * Reads and writes Graph2D graphs as xgml, reusing the inherited encoder and parser factories but
 * swapping in the XGML encoder and tokenizer classes.
 */
package y.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;

import y.io.gml.GMLEncoder;
import y.io.gml.GMLTokenizer;
import y.io.gml.ObjectEncoder;
import y.io.gml.XGMLEncoder;
import y.io.gml.XGMLTokenizer;
import y.util.D;
import y.view.Graph2D;

public class XGMLIOHandler extends GMLIOHandler {

  public XGMLIOHandler() {
  }
    
  public String getFileFormatString() {
    return "GML/XML Format";
  }
  
  public String getFileNameExtension() {
    return "xgml";
  }

  public void write(Graph2D graph, OutputStream out) throws IOException {
    PrintWriter printWriter = new PrintWriter(out);
    GMLEncoder gmlEncoder = new XGMLEncoder(printWriter);
    // The factory's object encoder walks the graph and writes it through gmlEncoder, so only the
    // output syntax differs from plain GML.
    ObjectEncoder objectEncoder = getEncoderFactory().createGMLEncoder();
    D.bug(this,"saving in xgml format....");
    // The whole graph sits in one top-level xgml section, which endSection closes after encoding.
    gmlEncoder.beginSection("xgml");
    objectEncoder.encode(graph, gmlEncoder);
    gmlEncoder.endSection();
    // Flushing pushes buffered PrintWriter output to the stream, which is left open for the
    // caller.
    printWriter.flush();
  }

  /**
   * Parses the input with an <tt>XGMLTokenizer</tt> that passes
   * the parsed tokens to a GML parser callback for the given graph.
   */
  protected void read(Graph2D graph, Reader reader) throws IOException
  {
    GMLTokenizer.Callback parser = getParserFactory().createGMLParser(graph);
    XGMLTokenizer tokenizer = new XGMLTokenizer(parser);
    tokenizer.parse(reader);
  }
}
