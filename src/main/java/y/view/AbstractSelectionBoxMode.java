package y.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

/**
 * A mode in which the user drags a box with the left button; the box is drawn while it is
 * dragged and handed to {@link #selectionBoxAction(Rectangle2D.Double, boolean)} on release.
 */
public abstract class AbstractSelectionBoxMode extends ViewMode {
  private double startX;
  private double startY;
  private final Rectangle2D.Double box = new Rectangle2D.Double();
  private boolean dragging;
  private final Drawable boxDrawable = new Drawable() {
    public void paint(Graphics2D g) {
      g.setColor(Color.black);
      g.setStroke(LineType.LINE_1);
      g.draw(box);
    }

    public Rectangle getBounds() {
      return box.getBounds();
    }
  };

  /**
   * Acts on the box dragged, given in world coordinates.
   * @param shift whether shift was down when the box was released
   */
  protected abstract void selectionBoxAction(Rectangle rect, boolean shift);

  /**
   * Acts on the box dragged, given in world coordinates. The default hands its enclosing
   * integer rectangle to {@link #selectionBoxAction(Rectangle, boolean)}.
   * @param shift whether shift was down when the box was released
   */
  protected void selectionBoxAction(Rectangle2D.Double rect, boolean shift) {
    selectionBoxAction(rect.getBounds(), shift);
  }

  public void mousePressedLeft(double x, double y) {
    startX = x;
    startY = y;
    box.setFrame(x, y, 0, 0);
    dragging = true;
    view.addDrawable(boxDrawable);
  }

  public void mouseDraggedLeft(double x, double y) {
    if (dragging) {
      box.setFrameFromDiagonal(startX, startY, x, y);
      view.updateView();
    }
  }

  public void mouseReleasedLeft(double x, double y) {
    release(x, y, false);
  }

  public void mouseShiftReleasedLeft(double x, double y) {
    release(x, y, true);
  }

  private void release(double x, double y, boolean shift) {
    if (dragging) {
      dragging = false;
      box.setFrameFromDiagonal(startX, startY, x, y);
      view.removeDrawable(boxDrawable);
      selectionBoxAction(new Rectangle2D.Double(box.x, box.y, box.width, box.height), shift);
      view.updateView();
    }
  }
}
