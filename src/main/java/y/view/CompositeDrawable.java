package y.view;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import y.geom.Geom;

/**
 * An aggregation of {@link Drawable}s with an unified interface.
 * <br>
 * This drawable allows to aggregate several {@link Drawable}s.
 */
public class CompositeDrawable implements Drawable {
  private List drawables;

  /**
   * Creates an empty aggregation of {@link Drawable}s.
   */
  public CompositeDrawable() {
    this.drawables = new ArrayList(5);
  }

  /**
   * Adds the specified {@link Drawable} to this composite drawable.
   * @param d the {@link Drawable} to add.
   */
  public void addDrawable(Drawable d) {
    drawables.add(d);
  }

  /**
   * Removes the specified {@link Drawable} from this composite drawable.
   * @param d the {@link Drawable} to remove.
   * @return <code>true</code> if the specified {@link Drawable} could be 
   * removed; <code>false</code> otherwise.
   */
  public boolean removeDrawable(Drawable d) {
    return drawables.remove(d);
  }

  /**
   * Returns a bounding rectangle that completely surrounds 
   * this {@link Drawable}.
   * @return a rectangle which surrounds this Drawable. A negative width and height
   * indicates that the return value is empty (i.e. no rendering is needed in the {@link #paint(java.awt.Graphics2D)} method).
   */  
  public Rectangle getBounds() {
    if (drawables.size() == 0) {
      return new Rectangle(0, 0, -1, -1);
    } else {
      Rectangle r = ((Drawable)drawables.get(0)).getBounds();
      for (int i = 1; i < drawables.size(); i++) {
        Geom.calcUnion(r, ((Drawable)drawables.get(i)).getBounds(), r);
      }
      return r;
    }
  }

  /**
   * Lets this {@link Drawable} paint itself using the given graphics context.
   * @param g the graphics context to use for drawing.
   */  
  public void paint(Graphics2D g) {
    for (int i = 0; i < drawables.size(); i++) {
      ((Drawable)drawables.get(i)).paint(g);
    }
  }
}
