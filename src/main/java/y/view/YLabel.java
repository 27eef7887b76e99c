package y.view;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

/**
 * A label: text lines in a font and colours, an optional icon beside or above the text, an
 * optional background and frame, rotation, and a place next to its owner given by a model
 * and a position (the subclasses know their owner and place the label).
 */
public abstract class YLabel {
  /** Alignments of the text lines. */
  public static final byte ALIGN_LEFT = 0;
  public static final byte ALIGN_CENTER = 1;
  public static final byte ALIGN_RIGHT = 2;

  /** Positions of the text relative to the icon. */
  public static final byte TOP = 1;
  public static final byte CENTER = 2;
  public static final byte BOTTOM = 4;
  public static final byte LEFT = 8;
  public static final byte RIGHT = 16;
  public static final byte LEFT_ALIGNED = 32;
  public static final byte RIGHT_ALIGNED = 64;

  /** Free space around the content, in world units. */
  static final double INSET = 2;
  private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

  private String text = "";
  private String fontName = "Dialog";
  private int fontSize = 12;
  private int fontStyle = Font.PLAIN;
  private Color textColor = Color.black;
  private Color backgroundColor;
  private Color lineColor;
  private byte alignment = ALIGN_CENTER;
  private double rotationAngle;
  private boolean underlined;
  private boolean visible = true;
  private Icon icon;
  private byte horizontalTextPosition = CENTER;
  private byte verticalTextPosition = BOTTOM;
  private byte iconTextGap = 4;
  byte model;
  byte position;

  YLabel() {
  }

  /** Takes over all properties of <code>src</code>. */
  YLabel(YLabel src) {
    text = src.text;
    fontName = src.fontName;
    fontSize = src.fontSize;
    fontStyle = src.fontStyle;
    textColor = src.textColor;
    backgroundColor = src.backgroundColor;
    lineColor = src.lineColor;
    alignment = src.alignment;
    rotationAngle = src.rotationAngle;
    underlined = src.underlined;
    visible = src.visible;
    icon = src.icon;
    horizontalTextPosition = src.horizontalTextPosition;
    verticalTextPosition = src.verticalTextPosition;
    iconTextGap = src.iconTextGap;
    model = src.model;
    position = src.position;
  }

  /**
   * Returns the box of a label of the given size where the model and position place it; the
   * box may be larger than asked. <code>null</code> means the label has no place.
   */
  abstract Rectangle2D.Double placeBox(double width, double height);

  /**
   * Returns the box of the label in world coordinates (before rotation), or <code>null</code>
   * if its owner is not in a graph.
   */
  public Rectangle2D.Double getBox() {
    double[] l = layout();
    return placeBox(l[0], l[1]);
  }

  /**
   * Lays the content out: returns its width and height with the insets, and the offsets of
   * the icon and of the text block from the upper left corner.
   */
  private double[] layout() {
    double[] t = textSize();
    double iw = icon != null ? icon.getIconWidth() : 0;
    double ih = icon != null ? icon.getIconHeight() : 0;
    double gap = icon != null && text.length() > 0 ? iconTextGap : 0;
    boolean beside = horizontalTextPosition == LEFT || horizontalTextPosition == RIGHT;
    boolean stacked = !beside && verticalTextPosition != CENTER;
    double w = beside ? iw + gap + t[0] : Math.max(iw, t[0]);
    double h = stacked ? ih + gap + t[1] : Math.max(ih, t[1]);
    double ix, iy, tx, ty;
    if (beside) {
      tx = horizontalTextPosition == LEFT ? 0 : iw + gap;
      ix = horizontalTextPosition == LEFT ? t[0] + gap : 0;
    } else {
      tx = align(w, t[0]);
      ix = align(w, iw);
    }
    if (stacked) {
      ty = verticalTextPosition == TOP ? 0 : ih + gap;
      iy = verticalTextPosition == TOP ? t[1] + gap : 0;
    } else {
      double f = verticalTextPosition == TOP ? 0 : verticalTextPosition == BOTTOM ? 1 : 0.5;
      ty = (h - t[1]) * f;
      iy = (h - ih) * f;
    }
    return new double[] {w + 2 * INSET, h + 2 * INSET, ix + INSET, iy + INSET, tx + INSET, ty + INSET};
  }

  /** Offset of a part of the given width in a block of width w, by the horizontal text position. */
  private double align(double w, double partWidth) {
    switch (horizontalTextPosition) {
      case LEFT_ALIGNED:
        return 0;
      case RIGHT_ALIGNED:
        return w - partWidth;
      default:
        return (w - partWidth) / 2;
    }
  }

  /** Returns the width and height of the text lines. */
  private double[] textSize() {
    if (text.length() == 0) {
      return new double[] {0, 0};
    }
    Font font = getFont();
    String[] lines = text.split("\n", -1);
    double w = 0;
    for (int i = 0; i < lines.length; i++) {
      w = Math.max(w, font.getStringBounds(lines[i], FRC).getWidth());
    }
    return new double[] {w, font.getLineMetrics(text, FRC).getHeight() * lines.length};
  }

  Font getFont() {
    return new Font(fontName, fontStyle, fontSize);
  }

  /**
   * Paints the label, if it is visible and has a place: its background, frame, icon and text,
   * turned by the rotation angle around the box center.
   */
  public void paint(Graphics2D g) {
    double[] l = layout();
    Rectangle2D.Double box = placeBox(l[0], l[1]);
    if (!visible || box == null || (text.length() == 0 && icon == null)) {
      return;
    }
    Graphics2D g2 = (Graphics2D) g.create();
    g2.rotate(Math.toRadians(rotationAngle), box.getCenterX(), box.getCenterY());
    if (backgroundColor != null) {
      g2.setColor(backgroundColor);
      g2.fill(box);
    }
    if (lineColor != null) {
      g2.setColor(lineColor);
      g2.setStroke(LineType.LINE_1);
      g2.draw(box);
    }
    // the content is centered in a box that its owner may have widened
    double x = box.x + (box.width - l[0]) / 2;
    double y = box.y + (box.height - l[1]) / 2;
    if (icon != null) {
      icon.paintIcon(null, g2, (int) Math.round(x + l[2]), (int) Math.round(y + l[3]));
    }
    if (text.length() > 0) {
      paintText(g2, x + l[4], y + l[5], l[0] - 2 * INSET);
    }
    g2.dispose();
  }

  /** Paints the text lines, aligned within the given width, from the given upper left corner. */
  private void paintText(Graphics2D g, double x, double y, double width) {
    Font font = getFont();
    g.setFont(font);
    g.setColor(textColor);
    String[] lines = text.split("\n", -1);
    for (int i = 0; i < lines.length; i++) {
      LineMetrics lm = font.getLineMetrics(lines[i], FRC);
      double w = font.getStringBounds(lines[i], FRC).getWidth();
      double lx = x + (alignment == ALIGN_LEFT ? 0 : alignment == ALIGN_RIGHT ? width - w : (width - w) / 2);
      double base = y + i * lm.getHeight() + lm.getAscent();
      g.drawString(lines[i], (float) lx, (float) base);
      if (underlined) {
        g.draw(new Line2D.Double(lx, base + lm.getUnderlineOffset(), lx + w, base + lm.getUnderlineOffset()));
      }
    }
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getFontName() {
    return fontName;
  }

  public void setFontName(String name) {
    fontName = name;
  }

  public int getFontSize() {
    return fontSize;
  }

  public void setFontSize(int size) {
    fontSize = size;
  }

  /** Returns the style of the font, as in {@link Font}. */
  public int getFontStyle() {
    return fontStyle;
  }

  public void setFontStyle(int style) {
    fontStyle = style;
  }

  public Color getTextColor() {
    return textColor;
  }

  public void setTextColor(Color c) {
    textColor = c;
  }

  /** Returns the colour of the background, or <code>null</code> for none. */
  public Color getBackgroundColor() {
    return backgroundColor;
  }

  public void setBackgroundColor(Color c) {
    backgroundColor = c;
  }

  /** Returns the colour of the frame, or <code>null</code> for none. */
  public Color getLineColor() {
    return lineColor;
  }

  public void setLineColor(Color c) {
    lineColor = c;
  }

  /** Returns {@link #ALIGN_LEFT}, {@link #ALIGN_CENTER} or {@link #ALIGN_RIGHT}. */
  public byte getAlignment() {
    return alignment;
  }

  public void setAlignment(byte alignment) {
    this.alignment = alignment;
  }

  /** Returns the rotation in degrees, clockwise. */
  public double getRotationAngle() {
    return rotationAngle;
  }

  public void setRotationAngle(double angle) {
    rotationAngle = angle;
  }

  public boolean isUnderlinedTextEnabled() {
    return underlined;
  }

  public void setUnderlinedTextEnabled(boolean underlined) {
    this.underlined = underlined;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public Icon getIcon() {
    return icon;
  }

  public void setIcon(Icon icon) {
    this.icon = icon;
  }

  /**
   * Returns where the text lies relative to the icon: {@link #LEFT} or {@link #RIGHT} of it,
   * or above or below it {@link #CENTER}ed, {@link #LEFT_ALIGNED} or {@link #RIGHT_ALIGNED}.
   */
  public byte getHorizontalTextPosition() {
    return horizontalTextPosition;
  }

  public void setHorizontalTextPosition(byte position) {
    horizontalTextPosition = position;
  }

  /** Returns where the text lies relative to the icon: {@link #TOP}, {@link #CENTER} or {@link #BOTTOM}. */
  public byte getVerticalTextPosition() {
    return verticalTextPosition;
  }

  public void setVerticalTextPosition(byte position) {
    verticalTextPosition = position;
  }

  public byte getIconTextGap() {
    return iconTextGap;
  }

  public void setIconTextGap(byte gap) {
    iconTextGap = gap;
  }

  /** Returns the placement model; the subclasses name the models. */
  public byte getModel() {
    return model;
  }

  public void setModel(byte model) {
    this.model = model;
  }

  /** Returns the position within the model; the subclasses name the positions. */
  public byte getPosition() {
    return position;
  }

  public void setPosition(byte position) {
    this.position = position;
  }
}
