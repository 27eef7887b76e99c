/*
 * Holds the attribute values read for one label and applies them to a node or edge label in
 * commitValues. A caller either fills the tuple while parsing or hands in a ready map through
 * setAttributes, and resetItem starts an empty one. The static maps translate anchor, model and
 * position names into the byte constants of NodeLabel and EdgeLabel. The static decode methods
 * turn the remaining names into font, alignment, text position and auto-size values, each with a
 * fallback for unknown names.
 */
package y.io.gml;

import java.awt.Font;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import y.io.GMLIOHandler;
import y.view.EdgeLabel;
import y.view.Graph2D;
import y.view.NodeLabel;
import y.view.NodeRealizer;
import y.view.YLabel;

/**
 * Reads label graphics attributes and applies them to YLabel instances.
 */
public class LabelGraphicsParser extends ItemParser {

  /**
   * Maps model names to NodeLabel model constants. It is consulted only when an external anchor
   * comes with a model attribute.
   */
  public static final Map nodeLabelModelMap = new HashMap( 11 );
  public static final Map externalNodeLabelPosMap;
  public static final Map internalNodeLabelPosMap;
  public static final Map edgeLabelModelMap;
  public static final Map edgeLabelPosMap;
  public static final Map edgeLabelPrefMap;

  static {
    nodeLabelModelMap.put( "free", new Byte(NodeLabel.FREE) );
    nodeLabelModelMap.put( "sides", new Byte(NodeLabel.SIDES) );
    nodeLabelModelMap.put( "corners", new Byte(NodeLabel.CORNERS) );
    nodeLabelModelMap.put( "eight_pos", new Byte(NodeLabel.EIGHT_POS) );
    nodeLabelModelMap.put( "sandwich", new Byte(NodeLabel.SANDWICH) );
    nodeLabelModelMap.put( "internal", new Byte(NodeLabel.INTERNAL) );

    // Anchor names for positions outside the node. A match keeps the named model, or uses
    // EIGHT_POS when no model attribute is given.
    externalNodeLabelPosMap = new HashMap( 11 );
    externalNodeLabelPosMap.put( "n", new Byte(NodeLabel.N) );
    externalNodeLabelPosMap.put( "nw", new Byte(NodeLabel.NW) );
    externalNodeLabelPosMap.put( "ne", new Byte(NodeLabel.NE) );
    externalNodeLabelPosMap.put( "w", new Byte(NodeLabel.W) );
    externalNodeLabelPosMap.put( "e", new Byte(NodeLabel.E) );
    externalNodeLabelPosMap.put( "sw", new Byte(NodeLabel.SW) );
    externalNodeLabelPosMap.put( "s", new Byte(NodeLabel.S) );
    externalNodeLabelPosMap.put( "se", new Byte(NodeLabel.SE) );

    // Anchor names for positions inside the node. These are tried before the external names, and a
    // match forces the INTERNAL model.
    internalNodeLabelPosMap = new HashMap( 11 );
    internalNodeLabelPosMap.put( "c", new Byte(NodeLabel.CENTER) );
    internalNodeLabelPosMap.put( "t", new Byte(NodeLabel.TOP) );
    internalNodeLabelPosMap.put( "tl", new Byte(NodeLabel.TOP_LEFT) );
    internalNodeLabelPosMap.put( "tr", new Byte(NodeLabel.TOP_RIGHT) );
    internalNodeLabelPosMap.put( "r", new Byte(NodeLabel.RIGHT) );
    internalNodeLabelPosMap.put( "l", new Byte(NodeLabel.LEFT) );
    internalNodeLabelPosMap.put( "bl", new Byte(NodeLabel.BOTTOM_LEFT) );
    internalNodeLabelPosMap.put( "b", new Byte(NodeLabel.BOTTOM) );
    internalNodeLabelPosMap.put( "br", new Byte(NodeLabel.BOTTOM_RIGHT) );

    // Edge model names. A model name that is not in this map leaves the label's current model
    // unchanged.
    edgeLabelModelMap = new HashMap( 23 );
    edgeLabelModelMap.put( "centered", new Byte(EdgeLabel.CENTERED) );
    edgeLabelModelMap.put( "center_slider", new Byte(EdgeLabel.CENTER_SLIDER) );
    edgeLabelModelMap.put( "side_slider", new Byte(EdgeLabel.SIDE_SLIDER) );
    edgeLabelModelMap.put( "free", new Byte(EdgeLabel.FREE) );
    edgeLabelModelMap.put( "two_pos", new Byte(EdgeLabel.TWO_POS) );
    edgeLabelModelMap.put( "three_center", new Byte(EdgeLabel.THREE_CENTER) );
    edgeLabelModelMap.put( "six_pos", new Byte(EdgeLabel.SIX_POS) );

    edgeLabelPosMap = new HashMap( 23 );
    edgeLabelPosMap.put( "center", new Byte(EdgeLabel.CENTER) );
    edgeLabelPosMap.put( "tcentr", new Byte(EdgeLabel.TCENTR) );
    edgeLabelPosMap.put( "scentr", new Byte(EdgeLabel.SCENTR) );
    edgeLabelPosMap.put( "anywhere", new Byte(EdgeLabel.ANYWHERE) );
    edgeLabelPosMap.put( "stail", new Byte(EdgeLabel.STAIL) );
    edgeLabelPosMap.put( "ttail", new Byte(EdgeLabel.TTAIL) );
    edgeLabelPosMap.put( "tail", new Byte(EdgeLabel.TAIL) );
    edgeLabelPosMap.put( "shead", new Byte(EdgeLabel.SHEAD) );
    edgeLabelPosMap.put( "thead", new Byte(EdgeLabel.THEAD) );
    edgeLabelPosMap.put( "head", new Byte(EdgeLabel.HEAD) );

    edgeLabelPrefMap = new HashMap( 20 );
    edgeLabelPrefMap.put( "target", new Byte((byte) 2) );
    edgeLabelPrefMap.put( "target_right", new Byte((byte) 34) );
    edgeLabelPrefMap.put( "target_left", new Byte((byte) 18) );
    edgeLabelPrefMap.put( "target_on_edge", new Byte((byte) 10) );
    edgeLabelPrefMap.put( "source", new Byte((byte) 1) );
    edgeLabelPrefMap.put( "source_right", new Byte((byte) 33) );
    edgeLabelPrefMap.put( "source_left", new Byte((byte) 17) );
    edgeLabelPrefMap.put( "source_on_edge", new Byte((byte) 9) );
    edgeLabelPrefMap.put( "center", new Byte((byte) 4) );
    edgeLabelPrefMap.put( "center_right", new Byte((byte) 36) );
    edgeLabelPrefMap.put( "center_left", new Byte((byte) 20) );
    edgeLabelPrefMap.put( "center_on_edge", new Byte((byte) 12) );
    edgeLabelPrefMap.put( "anywhere", new Byte((byte) 0) );
    edgeLabelPrefMap.put( "left", new Byte((byte) 16) );
    edgeLabelPrefMap.put( "right", new Byte((byte) 32) );
    edgeLabelPrefMap.put( "on_edge", new Byte((byte) 8) );
  }

  /**
   * Inits this label parser with pre-filled attributes.
   */
  public void setAttributes(Map attributes) {
    // The given map is used as is, not copied, so entries the caller adds later are still seen by
    // commitValues.
    this.attributes = attributes;
  }

  /**
   * Provides this label parser with a new, empty tuple of attribute values.
   */
  public void resetItem() {
    // A fresh map for each label keeps values from the previous label from carrying over into the
    // next commit.
    attributes = new HashMap( 23 );
  }

  /**
   * Commits a collected tuple of attribute values to a particular YLabel instance.
   */
  public void commitValues( YLabel label ) {
    Object tmp = null;

    // Each setter below runs only when getString returns a non-empty value. Otherwise the label
    // keeps its current setting.
    String s = getString( "text" );
    if ( !"".equals( s ) ) {
      label.setText( s );
    }

    s = getString( "fill" );
    if ( !"".equals( s ) ) {
      label.setBackgroundColor( GMLIOHandler.decodeColor(s) );
    }

    s = getString( "color" );
    if ( !"".equals( s ) ) {
      label.setTextColor( GMLIOHandler.decodeColor(s) );
    }

    s = getString( "outline" );
    if ( !"".equals( s ) ) {
      label.setLineColor( GMLIOHandler.decodeColor(s) );
    }

    // Numeric attributes are first tested through their string form and only then read as numbers.
    if ( !"".equals( getString( "fontSize" ) ) ) {
      label.setFontSize( getInt( "fontSize" ) );
    }

    s = getString( "fontStyle" );
    if ( !"".equals( s ) ) {
      label.setFontStyle( decodeFontStyle( s ) );
    }

    s = getString( "fontName" );
    if ( !"".equals( s ) ) {
      label.setFontName( s );
    }

    s = getString( "alignment" );
    if ( !"".equals( s ) ) {
      label.setAlignment( decodeAlignment( s ) );
    }

    if ( !"".equals( getString( "rotationAngle" ) ) ) {
      label.setRotationAngle( getDouble( "rotationAngle" ) );
    }

    if ( !"".equals( getString( "visible" ) ) ) {
      label.setVisible( getBoolean( "visible" ) );
    }


    // A relative icon name resolves against the URL of the graph that owns the label's node or
    // edge, so icon files can sit next to the graph file. When neither form yields a URL, the icon
    // is left unset.
    s = getString( "icon" );
    if ( !"".equals( s ) ) {
      Graph2D gr = null;
      if(label instanceof NodeLabel) {
        gr = (Graph2D)((NodeLabel)label).getNode().getGraph();
      } else if(label instanceof EdgeLabel) {
        gr = (Graph2D)((EdgeLabel)label).getEdge().getGraph();
      }
      URL url = resolveUrl(s,gr.getURL());
      if ( url != null ) {
        label.setIcon( new ImageIcon( url ) );
      }
    }

    s = getString( "horizontalTextPosition" );
    if ( !"".equals( s ) ) {
      label.setHorizontalTextPosition
              ( decodeHorizontalTextPosition( s ) );
    }

    s = getString( "verticalTextPosition" );
    if ( !"".equals( s ) ) {
      label.setVerticalTextPosition
              ( decodeVerticalTextPosition( s ) );
    }

    if ( !"".equals( getString( "iconTextGap" ) ) ) {
      // The int is narrowed to a byte, so values above 127 wrap; for example, 200 becomes -56.
      label.setIconTextGap( (byte) getInt( "iconTextGap" ) );
    }

    // This runs without a presence check, so the underline flag is always set from the tuple.
    label.setUnderlinedTextEnabled( getBoolean( "underlineText" ) );

    // figure out label model and parameter
    String anchor = getString( "anchor" );                 
    if ( label instanceof NodeLabel ) {
      NodeLabel nl = ( NodeLabel ) label;
      // Internal anchors take precedence. A name found here sets the INTERNAL model and its
      // position, and the external names are not consulted.
      tmp = internalNodeLabelPosMap.get( anchor );
      if ( tmp instanceof Byte ) {
        label.setModel( NodeLabel.INTERNAL );
        label.setPosition( (Byte) tmp );
      } else {
        tmp = externalNodeLabelPosMap.get( anchor );
        if ( tmp instanceof Byte ) {
          // A known model name replaces the model, while an unknown one leaves the current model
          // in place. Without a model attribute, EIGHT_POS is used. The position is set in every
          // case.
          if(attributes.containsKey("model")) {
            Object model = nodeLabelModelMap.get( getString( "model" ) );
            if( model instanceof Byte ) {
              label.setModel( ( Byte ) model );
            }
          } else {  
          label.setModel( NodeLabel.EIGHT_POS );
          }
          label.setPosition( (Byte) tmp );
        } else {
          // No anchor entry or corrupted: check if x and y values are set.
          if(attributes.containsKey("x") && attributes.containsKey("y")) {
            // When neither anchor map matches, x and y give an absolute location that becomes an
            // offset from the realizer's x and y. For example, x=120 with the realizer at x=100
            // gives an offset of 20. Without a realizer, only the model changes to FREE.
            label.setModel( NodeLabel.FREE );
            NodeRealizer r = nl.getRealizer();
            if(r != null)
              nl.setOffset( getDouble( "x" )
                              - r.getX(), 
                              getDouble( "y" )
                              - r.getY()
                          );
          }
        }
      }
      // Border distance and auto-size policy apply to node labels whichever anchor branch was
      // taken.
      if(attributes.containsKey("borderDistance")) {
        nl.setDistance(getDouble("borderDistance"));
      }
      if(attributes.containsKey("autoSizePolicy")) {
        nl.setAutoSizePolicy(decodeAutoSizePolicy(getString("autoSizePolicy")));
      }
    } else if ( label instanceof EdgeLabel ) {
      EdgeLabel el = ( EdgeLabel ) label;
      if(attributes.containsKey("model")) {
        tmp = edgeLabelModelMap.get( getString( "model" ) );
        if ( tmp instanceof Byte ) {
          label.setModel( ( Byte ) tmp );
        }
      }
      // A position attribute takes precedence even when its name is unknown. In that case x and y
      // are ignored, and the position stays unchanged.
      if(attributes.containsKey("position")) {
        // Named label position.
        Object position = edgeLabelPosMap.get( getString( "position" ) );
        if ( position instanceof Byte ) {
          label.setPosition( ( Byte ) position );
        }
      } else if(attributes.containsKey("x") && attributes.containsKey("y")) {
        double x = getDouble( "x" );
        double y = getDouble( "y" );
        // The location is turned into whatever model parameter the label reports as best for it,
        // under the model possibly set just above. A null result leaves the current parameter
        // unchanged.
        tmp = el.getBestModelParameterForLocation( x, y );
        if ( tmp != null ) el.setModelParameter( tmp );
      }
    }
  }

  /**
   * Any name other than the two node-based policies yields AUTOSIZE_CONTENT.
   */
  public static byte decodeAutoSizePolicy(String s) {
    if(s.equals("node_width"))
      return NodeLabel.AUTOSIZE_NODE_WIDTH;
    if(s.equals("node_height"))
      return NodeLabel.AUTOSIZE_NODE_HEIGHT;
    return NodeLabel.AUTOSIZE_CONTENT;
  }
  
  /**
   * This is the counterpart of LabelGraphicsEncoder.encodeFontStyle. Unknown names give
   * Font.PLAIN.
   */
  public static int decodeFontStyle(String s) {
    if ( s.equals( "bold" ) ) {
      return Font.BOLD;
    }
    if ( s.equals( "italic" ) ) {
      return Font.ITALIC;
    }
    if ( s.equals( "bolditalic" ) ) {
      return Font.BOLD | Font.ITALIC;
    }
    return Font.PLAIN;
  }

  /**
   * Names other than the four listed fall back to CENTER.
   */
  public static byte decodeHorizontalTextPosition( String s ) {
    if ( s.equals( "left" ) ) {
      return YLabel.LEFT;
    }
    if ( s.equals( "right" ) ) {
      return YLabel.RIGHT;
    }
    if ( s.equals( "left_aligned" ) ) {
      return YLabel.LEFT_ALIGNED;
    }
    if ( s.equals( "right_aligned" ) ) {
      return YLabel.RIGHT_ALIGNED;
    }
    return YLabel.CENTER;
  }

  /**
   * Any name other than top or center, including an unknown one, yields BOTTOM.
   */
  public static byte decodeVerticalTextPosition( String s ) {
    if ( s.equals( "top" ) ) {
      return YLabel.TOP;
    }
    if ( s.equals( "center" ) ) {
      return YLabel.CENTER;
    }
    return YLabel.BOTTOM;
  }

  /**
   * Decodes an encoded alignment for left, center and right alignment.
   */
  public static byte decodeAlignment( String s ) {
    // This matches the encoder's encodeAlignment. Anything other than left or right yields
    // ALIGN_CENTER.
    if ( s.equals( "left" ) ) {
      return YLabel.ALIGN_LEFT;
    }
    if ( s.equals( "right" ) ) {
      return YLabel.ALIGN_RIGHT;
    }
    return YLabel.ALIGN_CENTER;
  }

  /**
   * Tries to resolve an URL by either interpreting the resource name
   * as a complete URL or, if this fails, relative to the given base URL.
   */
  URL resolveUrl( String res, URL baseUrl ) {
    // A name with a protocol parses directly. A relative one such as "img/a.png" fails here and is
    // resolved against baseUrl. The result is null when both attempts fail, including when baseUrl
    // is null and the name is relative.
    try {
      return new URL( res );
    } catch ( MalformedURLException e ) {
      try {
        return new URL( baseUrl, res );
      } catch ( MalformedURLException e1 ) {
        return null;
      }
    }
  }

}
