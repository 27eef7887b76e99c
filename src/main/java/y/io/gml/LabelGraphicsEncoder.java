/*
 * Writes a label's visual settings as GML attributes. Values equal to the defaults tested below
 * are left out: black text, plain font, centered alignment, no rotation, no underline and visible.
 */
package y.io.gml;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;

import y.io.GMLIOHandler;
import y.view.YLabel;

/**
 * Object encoder for YLabel objects.
 */
public class LabelGraphicsEncoder implements ObjectEncoder {

  public void encode(Object value, GMLEncoder gmlEncoder) throws IOException {
    YLabel l = ( YLabel ) value;

    // A label with null or empty text produces no attributes at all, not even its font or colors.
    if ( l.getText() == null || l.getText().equals( "" ) ) {
      // no label text
      return;
    }

    gmlEncoder.addAttribute( "text", l.getText() );
    if(l.getLineColor() != null)
      gmlEncoder.addAttribute("outline", GMLIOHandler.convertColor(l.getLineColor()));
    if(l.getBackgroundColor() != null)
      gmlEncoder.addAttribute("fill", GMLIOHandler.convertColor(l.getBackgroundColor()));
    if(l.getTextColor() != null && !l.getTextColor().equals(Color.black))
      gmlEncoder.addAttribute("color", GMLIOHandler.convertColor(l.getTextColor()));
    // Font size and font name are always written, unlike the optional settings around them.
    gmlEncoder.addAttribute("fontSize", l.getFontSize());
    if(l.getFontStyle() != Font.PLAIN)
      gmlEncoder.addAttribute("fontStyle", encodeFontStyle(l.getFontStyle()));
    gmlEncoder.addAttribute("fontName", l.getFontName());
    if(l.getAlignment() != YLabel.ALIGN_CENTER)
      gmlEncoder.addAttribute("alignment", encodeAlignment(l.getAlignment()));
    if(l.getRotationAngle() != 0.0d)
      gmlEncoder.addAttribute("rotationAngle", l.getRotationAngle());
    if(l.isUnderlinedTextEnabled())
      gmlEncoder.addAttribute("underlineText", true);
    if(!l.isVisible())
      gmlEncoder.addAttribute("visible", false);
  }

  /**
   * This is the counterpart of LabelGraphicsParser.decodeFontStyle. Any style value outside the
   * four combinations falls back to "plain".
   */
  public static String encodeFontStyle(int style) {
    switch(style) {
      case Font.PLAIN: return "plain";
      case Font.BOLD: return "bold";
      case Font.ITALIC: return "italic";
      case Font.BOLD | Font.ITALIC: return "bolditalic";
      default: return "plain";
    }
  }

  /**
   * Any alignment other than left or right, including unknown values, is written as "center".
   */
  public static String encodeAlignment(byte alignment) {
    switch(alignment) {
      case YLabel.ALIGN_LEFT: return "left";
      case YLabel.ALIGN_RIGHT: return "right";
      default: return "center";
    }
  }
}
