package y.view;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;

/**
 * Abstract base class that defines how a node should be painted on screen.
 * This class can be used to paint a custom shaped GenericNodeRealizer.
 * An implementation should take care of painting
 * all parts of a node except for the labels, which are painted
 * ABOVE(!) the node.
 *
 * @see GenericNodeRealizer.Painter
 */
public abstract class AbstractCustomNodePainter
    implements GenericNodeRealizer.Painter {
  /**
   * One saved state per painter instance. A backup and restore pair must not nest or run
   * concurrently on the same painter, or the inner backup overwrites the outer one.
   */
  private Color savedColor;
  private Stroke savedStroke;
  private Paint savedPaint;

  /**
   * Paints the given node to <code>graphics</code>, including its hot spots
   * if it is selected, and its labels.
   * @param r The node realizer that describes the node to paint.
   * @param graphics The graphics object to paint on.
   */
  public void paint(NodeRealizer r, Graphics2D graphics) {
    if (!r.isVisible()) {
      // draw nothing if the node is not visible.
      return;
    }

    // paintNode may change color, stroke and paint. Restoring them in finally keeps those changes
    // out of later drawing, even when paintNode throws.
    backupGraphics(graphics);
    try {
      paintNode(r, graphics, false);
      if (r.isSelected()) {
        // Hot spots are drawn after the node body, so it does not cover them.
        r.paintHotSpots(graphics);
      }
    } finally {
      restoreGraphics(graphics);
    }

    // Labels are drawn after the restore, so they see the caller's graphics state and not whatever
    // paintNode set.
    if (r.labelCount() > 0) {
      // there are labels, paint them on top of the node
      r.paintText(graphics);
    }
  }

  /**
   * Backs up the current color, stroke and paint of the given <code>graphics</code> object.
   * @param graphics The Graphics2D object to back up.
   */
  protected void backupGraphics(Graphics2D graphics) {
    savedColor = graphics.getColor();
    savedStroke = graphics.getStroke();
    savedPaint = graphics.getPaint();
  }

  /**
   * Restores the configuration saved by {@link #backupGraphics(Graphics2D)} for the given object.
   * @param graphics The Graphics2D object to change.
   */
  protected void restoreGraphics(Graphics2D graphics) {
    // Paint is set last so it wins. setColor also replaces the paint, and setting a Color as paint
    // also changes the color, so the reverse order could lose a saved gradient.
    graphics.setColor(savedColor);
    graphics.setStroke(savedStroke);
    graphics.setPaint(savedPaint);
  }

  /**
   * Sets up the given <code>graphics</code> object for drawing lines.
   * This will be done only, if <code>realizer</code> has a non-null line paint,
   * i.e. is not really invisible.
   * @return Whether the graphics object has actually changed.
   * @see #backupGraphics(Graphics2D)
   * @see #restoreGraphics(Graphics2D)
   * @see #getLinePaint
   * @see #getLineColor
   * @see #getLineStroke
   * @see NodeRealizer#getLineColor
   * @see NodeRealizer#getLineType
   */
  protected boolean initializeLine(NodeRealizer realizer, Graphics2D graphics) {
    // check if the line paint is interesting.
    Paint linePaint = getLinePaint(realizer, realizer.isSelected());
    // A null paint means no outline. The graphics object is left untouched and false tells the
    // caller to skip the line.
    if (linePaint != null) {
      graphics.setStroke(getLineStroke(realizer, realizer.isSelected()));
      graphics.setPaint(linePaint);
      return true;
    }
    return false;
  }

  /**
   * Sets up the given <code>graphics</code> object for drawing solid surfaces.
   * This will be done only, if <code>realizer</code> is not transparent and
   * the paint object that should be used is non-null.
   * @return Whether the graphics object has actually changed.
   * @see #backupGraphics(Graphics2D)
   * @see #restoreGraphics(Graphics2D)
   * @see #getFillPaint
   * @see NodeRealizer#isTransparent
   */
  protected boolean initializeFill(NodeRealizer realizer, Graphics2D graphics) {
    boolean selected = realizer.isSelected();
    // A transparent realizer gets no fill, whatever its fill colors are.
    if (!realizer.isTransparent()) {
      // we need to setup the fill paint for the given realizer.
      Paint fillPaint = getFillPaint(realizer, selected);
      if (fillPaint != null) {
        graphics.setPaint(fillPaint);
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the Color that should be used to draw the line
   * of <code>realizer</code>.
   * This method simply delegates to {@link NodeRealizer#getLineColor()}.
   * Subclasses may override this method to provide e.g. selection highlighting.
   *
   * @param realizer The node realizer that should be painted.
   * @param selected Whether the specified <code>realizer</code> is considered
   * to be a selected node.
   */
  protected Color getLineColor(NodeRealizer realizer, boolean selected) {
    return realizer.getLineColor();
  }

  /**
   * Returns the Stroke that should be used to draw the line
   * of <code>realizer</code> or <code>null</code>.
   * This method returns the value of {@link NodeRealizer#getLineType()}.
   * Subclasses may override this method to provide e.g. selection highlighting
   * or customized line strokes.
   * @see #getLinePaint
   * @see #getLineColor
   * @see NodeRealizer#getLineType
   *
   * @param realizer The node realizer that should be painted.
   * @param selected Whether the specified <code>realizer</code> is considered
   * to be a selected node.
   */
  protected Stroke getLineStroke(NodeRealizer realizer, boolean selected) {
    return realizer.getLineType();
  }

  /**
   * Returns the Paint that should be used to draw the line
   * of <code>realizer</code> or <code>null</code>.
   * This method returns the line color returned by
   * {@link #getLineColor}.
   * Subclasses may override this method to provide e.g. selection highlighting
   * or more advanced Paints than just Colors.
   * @param realizer The node realizer that should be painted.
   * @param selected Whether the specified <code>realizer</code> is considered
   * to be a selected node.
   * @see #getLineColor
   * @see #getLineStroke
   */
  protected Paint getLinePaint(NodeRealizer realizer, boolean selected) {
    return getLineColor(realizer, selected);
  }

  /**
   * Returns the first Color that should be used to fill
   * the surface of <code>realizer</code> or <code>null</code>.
   * This method returns {@link NodeRealizer#getFillColor()}, darkened
   * if <code>selected</code> is true.
   * Subclasses may override this method to provide e.g. other selection highlighting.
   * If a first fill color is provided but no second fill color (c.f.
   * {@link #getFillColor2}), then the returned Paint is a solid color.
   * @see #getFillColor
   * @see #getFillPaint
   * @see #getFillColor2
   * @see NodeRealizer#isTransparent()
   * @see #backupGraphics(Graphics2D)
   * @see #restoreGraphics(Graphics2D)
   * @see #initializeFill(NodeRealizer,Graphics2D)

   * @param realizer The node realizer that should be painted.
   * @param selected Whether the specified <code>realizer</code> is considered
   * to be a selected node.
   */
  protected Color getFillColor(NodeRealizer realizer, boolean selected) {
    Color fc = realizer.getFillColor();
    // Selection is shown by Color.darker. The result is null when the realizer has no fill color.
    return (fc != null) ? (selected ? fc.darker() : fc) : null;
  }

  /**
   * Returns the Paint that should be used to fill
   * the surface of <code>realizer</code> or <code>null</code>.
   * This method provides a Paint built from the color returned
   * by {@link #getFillColor(NodeRealizer,boolean)} and the one obtained
   * from {@link #getFillColor2(NodeRealizer,boolean)}.
   * The former provides the start color of the gradient, the
   * latter the end color of the gradient from left to right.
   * Note that providing a gradient is just an example. You can do essentially everything
   * that can be provided by a Paint. For selection highlighting you should
   * override {@link #getFillColor} and {@link #getFillColor2} and check
   * the <code>selected</code> parameter accordingly.
   * @see #getFillColor
   * @see #getFillColor2
   * @see NodeRealizer#isTransparent()
   * @see #backupGraphics(Graphics2D)
   * @see #restoreGraphics(Graphics2D)
   * @see #initializeFill(NodeRealizer,Graphics2D)

   * @param realizer The node realizer that should be painted.
   * @param selected Whether the specified <code>realizer</code> is considered
   * to be a selected node.
   */
  protected Paint getFillPaint(NodeRealizer realizer, boolean selected) {
    Color c = getFillColor(realizer, selected);
    // Without a first color there is no fill, even if a second color exists.
    if (c != null) {
      Color c2 = getFillColor2(realizer, selected);
      if (c2 != null) {
        // A horizontal gradient starting at one third of the width, with both points at the same
        // y. For x=100 and width=60, c sits at x=119.8 and c2 at x=160. Because the gradient is
        // cyclic, the area left of 119.8 shades back toward c2 instead of staying flat.
        return new GradientPaint((float)(realizer.getX() + realizer.getWidth() * 0.33),
                                 (float)(realizer.getY()),
                                 c,
                                 (float)(realizer.getX() + realizer.getWidth()),
                                 (float)(realizer.getY()),
                                 c2,
                                 true);
      } else {
        return c;
      }
    }
    return null;
  }

  /**
   * This method provides the second fill color that is used to draw gradients.
   * This method returns <code>null</code>, if a uni-colored surface should be
   * used. Otherwise, there will be a horizontal gradient from
   * {@link #getFillColor} to this color.
   *
   * <p>
   * This method returns {@link NodeRealizer#getFillColor2()}, darkened
   * if <code>selected</code> is true.
   * Subclasses may override this method to provide e.g. other selection highlighting.
   * @see #getFillColor
   * @see #getFillPaint
   * @see NodeRealizer#getFillColor

   */
  protected Color getFillColor2(NodeRealizer realizer, boolean selected) {
    Color fc2 = realizer.getFillColor2();
    // Darkened the same way as the first color, so a selected gradient keeps its contrast.
    return (fc2 != null) ? (selected ? fc2.darker() : fc2) : null;

  }

  /**
   * Paints the given node to <code>graphics</code>,
   * but doesn't paint any hot spots or labels.
   * @param r The node realizer that describes the node to paint.
   * @param graphics The graphics object to paint on.
   * @param sloppy Whether the node should be painted in sloppy mode.
   */
  protected abstract void paintNode(NodeRealizer r,
                                    Graphics2D graphics,
                                    boolean sloppy);

  /**
   * Paints the given node in a sloppy style to
   * <code>graphics</code>.
   * The default implementation simply calls {@link #paintNode(NodeRealizer,Graphics2D,boolean)}
   * with the 'sloppy' parameter set to true; neither hot spots nor labels are painted.
   * @param r The node realizer that describes the node to paint.
   * @param graphics The graphics object to paint on.
   */
  public void paintSloppy(NodeRealizer r, Graphics2D graphics) {
    if (!r.isVisible()) {
      // draw nothing if the node is not visible.
      return;
    }

    backupGraphics(graphics);
    try {
      // Unlike paint, this draws neither hot spots nor labels.
      paintNode(r, graphics, true);
    } finally {
      restoreGraphics(graphics);
    }
  }
}
