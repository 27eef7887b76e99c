package y.view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

/**
 * Printing support for a <code>Graph2DView</code>.
 * An instance of <code>Graph2DPrinter</code> can be used to enable printing of
 * a well defined region, either the entire graph, the current viewport or a
 * given rectangular region. Moreover poster printing for very large views of
 * graphs is supported.
 * <p>
 * To support these two modi of printing <code>Graph2DPrinter</code> provides a
 * convenient <code>print()</code> function such that an implementation of
 * <code>java.awt.print.Printable</code> is realized. To obtain the desired
 * printing behaviour one can use the various configuration options provided by
 * <code>Graph2DPrinter</code>. As a general rule to print a <code>Graph2DView</code>,
 * use the <code>print</code> method of <code>Graph2DPrinter</code> analogously to
 * printing java components.
 * </p>
 *
 * <br><b>Example</b><br>
 * The following code-fragment illustrates printing with a
 * <code>Graph2DPrinter</code>:
 * <pre>
 * PrinterJob job = PrinterJob.getPrinterJob();
 * job.setPrintable(printer);
 * if (job.printDialog()) {
 *   try {
 *      job.print();
 *   } catch (PrinterException pex) {
 *      // handle the error here
 *   }
 * }
 * </pre>
 * <hr style="#width:100%" />
 */
public class Graph2DPrinter implements Printable {
  private Graph2DView view;


  // scaling type
  /**
   * Scale the graph that the edge of the underlying clipping region use the
   * edge of the printing area.
   */
  public static final byte SCALING_AUTO = 0;

  /**
   * Fixed scaling constant. Scale the graph relative to the printed factor.
   */
  public static final byte SCALING_FIX = 1;

  // clip type
  /**
   * View clip constant. Only the current visible part of the graph (the
   * viewport) is printed.
   */
  public static final byte CLIP_VIEW = 0;

  /**
   * Corrected clip constant. Corrects the bounding box of the graph, to avoid
   * clipping of nodes near the edges of the page.
   */
  public static final byte CLIP_GRAPH = 1;
  /**
   * Custom clip constant. Printed clipping region is set to custom clip which
   * was set via <code>setCustomClip</code>.
   */
  public static final byte CLIP_CUSTOM = 2;
  private int posterRows;
  private int posterColumns;
  private byte clipType;
  private boolean printPosterCoords;
  private double scalingFactor;
  private byte scalingType;

  TitleDrawable titleDrawable;

  Rectangle2D customClip;

  public Graph2DPrinter(final Graph2DView view) {
    printPosterCoords = false;
    this.posterRows = 1;
    this.posterColumns = 1;
    this.clipType = CLIP_GRAPH;
    this.scalingFactor = 1;
    scalingType = SCALING_AUTO;

    this.view = view;

    titleDrawable = new DefaultTitleDrawable();
  }

  /**
   * Specifies whether the current poster coordinates should be printed on the
   * page generated for each poster block, default <code>false</code>.
   */
  public void setPrintPosterCoords(boolean printPosterCoords) {
    this.printPosterCoords = printPosterCoords;
  }

  /**
   * Determines whether the current poster coordinates should be printed on
   * each poster block.
   */
  public boolean getPrintPosterCoords() {
    return printPosterCoords;
  }

  /**
   * Sets the number of rows used for poster printing.
   */
  public void setPosterRows(int posterRows) {
    this.posterRows = posterRows;
  }

  /**
   * Sets the number of columns used for poster printing.
   */
  public void setPosterColumns(int posterColumns) {
    this.posterColumns = posterColumns;
  }

  /**
   * Returns the number of rows used for poster printing.
   */
  public int getPosterRows() {
    return posterRows;
  }

  /**
   * Returns the number of columns used for poster printing.
   */
  public int getPosterColumns() {
    return posterColumns;
  }

  /**
   * Sets the clip type used for printing. See <code>CLIP_VIEW</code> ,
   * <code>CLIP_GRAPH</code> and <code>CLIP_CUSTOM</code> .
   */
  public void setClipType(final byte clipType) {
    this.clipType = clipType;
  }

  /**
   * Returns the clip type used for printing. See <code>CLIP_VIEW</code> ,
   * <code>CLIP_GRAPH</code> and <code>CLIP_CUSTOM</code> .
   */
  public byte getClipType() {
    return clipType;
  }

  /**
   * Specifies the scaling factor with fixed scaling mode.
   */
  public void setScalingFactor(final double scalingFactor) {
    this.scalingFactor = scalingFactor;
  }

  /**
   * Returns the scaling factor with fixed scaling mode.
   */
  public double getScalingFactor() {
    return scalingFactor;
  }

  /**
   * Specifies the scaling type. See <code>SCALING_AUTO</code> or
   * <code>SCALING_FIX</code>.
   */
  public void setScalingType(final byte scalingType) {
    this.scalingType = scalingType;
  }

  /**
   * Retrieves the scaling type. Returns <code>SCALING_AUTO</code> or
   * <code>SCALING_FIX</code>.
   */
  public byte getScalingType() {
    return scalingType;
  }

  /**
   * Specifies the custom clip rectangle.
   * @param clip custom coordinates in world space
   */
  public void setCustomClip(final Rectangle2D clip) {
    this.customClip = clip;
  }

  /**
   * Retrieves the custom clip rectangle.
   * @see #setCustomClip(java.awt.geom.Rectangle2D)
   */
  public Rectangle2D getCustomClip() {
    return customClip;
  }

  /**
   * Implementation of the <code>Printable</code> interface method.
   * @see java.awt.print.Printable
   */
  public int print(Graphics graphics, PageFormat pageFormat,
                   int pageIndex) throws PrinterException {
    Graphics2D g2d = (Graphics2D) graphics.create();
    try {
      AffineTransform af = g2d.getTransform();
      Shape clip = g2d.getClip();

      if (clip == null) {
        throw new IllegalArgumentException("Graphics.getClip() must be non-null!");
      }

      double x2 = pageFormat.getImageableX();
      double y2 = pageFormat.getImageableY();
      double w2 = pageFormat.getImageableWidth();
      double h2 = pageFormat.getImageableHeight();

      Rectangle clipRect = computeClipRectangle();

      final double clipWidth = clipRect.getWidth();
      final double clipHeight = clipRect.getHeight();
      final double clipX = clipRect.getX();
      final double clipY = clipRect.getY();

      double vertExtent = 0.0;

      PrintContext pc = null;
      if (titleDrawable != null) {
        pc = new PrintContext();
        pc.graphics2D = g2d;
        pc.currentPageNumber = pageIndex;
        pc.pageFormat = pageFormat;

        titleDrawable.setContext(pc);

        final Rectangle r = titleDrawable.getBounds();
        vertExtent = r.getHeight();
      }

      int numPageCols, numPageRows;
      double scale;
      double rw; // real width
      double rh; // real height

      switch (scalingType) {
        case SCALING_AUTO:
          numPageCols = posterColumns;
          numPageRows = posterRows;
          rw = w2 * numPageCols;
          rh = h2 * numPageRows - vertExtent;

          if (rw / rh > clipWidth / clipHeight) {
            //scale the graph so that the fitting edges matches
            //the paper edges
            scale = rh / clipHeight;
          } else {
            scale = rw / clipWidth;
          }
          break;
        case SCALING_FIX:
          {
            // fixed scaling
            scale = scalingFactor;

            rw = clipWidth * scale;
            rh = clipHeight * scale;
            numPageCols = (int) Math.ceil(rw / w2);
            numPageRows = (int) Math.ceil((rh + vertExtent) / h2);
            rw = w2 * numPageCols;
            rh = h2 * numPageRows - vertExtent;
          }
          break;
        default:
          throw new RuntimeException("Undefined ScalingType: " + scalingType);
      }

      if (pageIndex >= numPageRows * numPageCols) {
        return NO_SUCH_PAGE;
      }
      if (pc != null) {
        pc.posterColumns = numPageCols;
        pc.posterRows = numPageRows;

        pc.currentColumn = pageIndex % numPageCols;
        pc.currentRow = pageIndex / numPageCols;
      }
      int currentPosterCol, currentPosterRow;
      currentPosterCol = pageIndex % numPageCols;
      currentPosterRow = pageIndex / numPageCols;

      double dx = 0.0;
      double dy = 0.0;

      //getting margins
      dx = Math.max(0.0d, (rw - (clipWidth * scale)) / 2.0d);
      dy = Math.max(0.0d, (rh - (clipHeight * scale)) / 2.0d);

      // transform the page frame such that the portion of the graph represented
      // has its upper-left corner displayed at the upper corner of the page frame
      g2d.translate(x2 + dx - clipX * scale - currentPosterCol * w2,
                    y2 + dy - clipY * scale - (double) currentPosterRow * h2 +
                    vertExtent);
      // scale the graph to fit the page frame

      g2d.scale(scale, scale);

      Rectangle pageClip = g2d.getClipBounds().intersection(new Rectangle(clipRect));

      g2d.clip(pageClip);

      // paint the background to the matching part of the page frame
      view.getBackgroundRenderer().paint(g2d,
                                         pageClip.x, pageClip.y, pageClip.width, pageClip.height);

      g2d.setTransform(af);
      g2d.setClip(clip);

      Graph2DCanvas.c(null, g2d, x2 + 10, y2 + h2 - 14);

      // transform the page frame such that the portion of the graph represented
      // has its upper-left corner displayed at the upper corner of the page frame
      g2d.translate(x2 + dx - clipX * scale - currentPosterCol * w2,
                    y2 + dy - clipY * scale - (double) currentPosterRow * h2 +
                    vertExtent);

      // scale the graph to fit the page frame
      g2d.scale(scale, scale);

      // setup clipping
      g2d.clip(pageClip);

      //render
      view.setRenderingHints(g2d);
      view.getGraph2DRenderer().
          paint(g2d, view.getGraph2D());
      view.paintDrawables(g2d);

      g2d.setTransform(af);
      g2d.setClip(clip);

      g2d.setColor(Color.black);
      if (getPrintPosterCoords()) {
        drawPosterLabel(g2d,
                        "[" + (currentPosterCol + 1) + ',' +
                        (currentPosterRow + 1) + "]",
                        (int) (x2 + 15),
                        (int) (y2 + 15));
      }
      if (titleDrawable != null) {
        titleDrawable.paint(g2d);
      }
    } finally {
      g2d.dispose();
    }
    return Printable.PAGE_EXISTS;
  }

  public Dimension getFixedScalingPosterDimension(PageFormat pageFormat) {
    double w2 = pageFormat.getImageableWidth();
    double h2 = pageFormat.getImageableHeight();

    Rectangle clipRect = computeClipRectangle();

    final double clipWidth = clipRect.getWidth();
    final double clipHeight = clipRect.getHeight();

    final double scale = scalingFactor;

    final double rw = clipWidth * scale;
    final double rh = clipHeight * scale;

    double vertExtent = 0.0;
    if (titleDrawable != null) {
      PrintContext pc = new PrintContext();
      pc.graphics2D = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
      pc.pageFormat = pageFormat;
      titleDrawable.setContext(pc);
      vertExtent = titleDrawable.getBounds().getHeight();
    }

    posterColumns = (int) Math.ceil(rw / w2);
    posterRows = (int) Math.ceil((rh + vertExtent) / h2);


    return new Dimension(posterColumns, posterRows);
  }

  Rectangle computeClipRectangle() {
    Rectangle clipRect = null;
    switch (getClipType()) {
      case CLIP_VIEW:
        clipRect = view.getVisibleRect();
        break;
      case CLIP_CUSTOM:
        if (customClip != null) {
          clipRect = customClip.getBounds();
        } else {
          throw new IllegalArgumentException("custom clip not set");
        }
        break;
      case CLIP_GRAPH:
      default:
        clipRect = view.getGraph2D().getBoundingBox();
        clipRect.setFrame(clipRect.x - 2, clipRect.y - 2,
                          clipRect.width + 4, clipRect.height + 4);
    }
    return clipRect;
  }

  private void drawPosterLabel(Graphics2D g, String text, int x, int y) {
    TextLayout layout = new TextLayout(text, g.getFont(),
                                       g.getFontRenderContext());
    g.setColor(Color.white);
    Rectangle2D r = layout.getBounds();
    r.setRect(r.getX() + x - 2, r.getY() + y - 2, r.getWidth() + 4,
              r.getHeight() + 4);
    g.fill(r);
    g.setColor(Color.black);
    layout.draw(g, x, y);
  }

  /**
   * Sets a TitleDrawable that renders a title on each page.
   */
  public void setTitleDrawable(TitleDrawable titleDrawable) {
    this.titleDrawable = titleDrawable;
  }

  /**
   * Returns the TitleDrawable that is responsible for rendering a title
   * on each page if any otherwise null.
   */
  public TitleDrawable getTitleDrawable() {
    return titleDrawable;
  }

  public interface TitleDrawable extends Drawable {

    void setContext(PrintContext pc);
  }

  public static class PrintContext {
    PageFormat pageFormat;
    Graphics2D graphics2D;
    int currentPageNumber;

    int currentColumn;
    int currentRow;
    int posterRows;
    int posterColumns;

    public PrintContext() {
    }

    public int getCurrentColumn() {
      return currentColumn;
    }

    public int getCurrentPageNumber() {
      return currentPageNumber;
    }

    public int getCurrentRow() {
      return currentRow;
    }

    public Graphics2D getGraphics2D() {
      return graphics2D;
    }

    public PageFormat getPageFormat() {
      return pageFormat;
    }

    public int getPosterColumns() {
      return posterColumns;
    }

    public int getPosterRows() {
      return posterRows;
    }
  }

  public static class DefaultTitleDrawable implements TitleDrawable {
    String text = "";
    Font font = new Font("Dialog", Font.PLAIN, 24);
    Color textColor = Color.black;
    Color titleBarColor = Color.lightGray;
    PrintContext printContext;

    TextLayout textLayout;

    Rectangle2D.Double bounds = new Rectangle2D.Double();

    public DefaultTitleDrawable() {
    }

    public void setContext(PrintContext pc) {
      this.printContext = pc;
    }

    public void paint(Graphics2D g2d) {
      updateBounds();

      if (titleBarColor != null) {
        g2d.setColor(titleBarColor);
        g2d.fill(bounds);
      }

      if (textColor != null && textLayout != null) {
        g2d.setColor(textColor);
        Rectangle2D r = textLayout.getBounds();
        textLayout.draw(g2d,
                        (float) (bounds.x + (bounds.width - r.getWidth()) / 2.0),
                        (float) (bounds.y - r.getY() +
                                 (bounds.height - r.getHeight()) / 2.0));
      }

    }

    public Rectangle getBounds() {
      updateBounds();
      return bounds.getBounds();
    }

    void updateBounds() {
      bounds.setFrame(0, 0, 0, 0);

      if (text != null && !"".equals(text)) {

        textLayout = new TextLayout(text, font,
                                    printContext.graphics2D.
                                    getFontRenderContext());

        double h = textLayout.getBounds().getHeight() + 10 + 10;

        Paper p = printContext.pageFormat.getPaper();
        if (printContext.pageFormat.getOrientation() == PageFormat.PORTRAIT) {
          bounds = new Rectangle2D.Double(p.getImageableX(), p.getImageableY(),
                                          p.getImageableWidth(), h);
        } else if (printContext.pageFormat.getOrientation() == PageFormat.
                   LANDSCAPE) {
          bounds = new Rectangle2D.Double(p.getImageableX(), p.getImageableY(),
                                          p.getImageableHeight(), h);
        } else if (printContext.pageFormat.getOrientation() == PageFormat.
                   REVERSE_LANDSCAPE) {
          bounds = new Rectangle2D.Double(p.getImageableX(), p.getImageableY(),
                                          p.getImageableHeight(), h);
        }

        bounds.x -= printContext.currentColumn * bounds.width;
        bounds.y -=
            printContext.currentRow * (p.getImageableHeight());
        bounds.width *= printContext.posterColumns;
      }
    }

    public Font getFont() {
      return font;
    }

    public void setFont(Font font) {
      this.font = font;
    }

    public PrintContext getPrintContext() {
      return printContext;
    }

    public void setPrintContext(PrintContext printContext) {
      this.printContext = printContext;
    }

    public String getText() {
      return text;
    }

    public void setText(String text) {
      this.text = text;
    }

    public Color getTextColor() {
      return textColor;
    }

    public void setTextColor(Color textColor) {
      this.textColor = textColor;
    }

    public Color getTitleBarColor() {
      return titleBarColor;
    }

    public void setTitleBarColor(Color titleBarColor) {
      this.titleBarColor = titleBarColor;
    }
  }
}
