package y.view;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A view mode that zooms to the area selected with a
 * selection box.
 * @see  y.view.AbstractSelectionBoxMode
 */

public class AreaZoomMode extends AbstractSelectionBoxMode {

  private Cursor previousViewCursor;
  private Cursor zoomCursor = Cursor.getDefaultCursor();

  /**
   * Does nothing. Zooming is done by the Rectangle2D.Double overload.
   */
  protected void selectionBoxAction(Rectangle rect, boolean selectionAction) {
  }

  public void activate(boolean active) {
    super.activate(active);
    if (active) {
      previousViewCursor = view.getViewCursor();
      view.setViewCursor(zoomCursor);
    } else {
      view.setViewCursor(previousViewCursor);
    }
  }

  // zooms to the selected area, enlarged to at least 20 view pixels in each direction
  protected void selectionBoxAction(Rectangle2D.Double rec,
                                    boolean sticky) {
    double zoom = view.getZoom();
    // A minimum of 20 view pixels, expressed in world units. At zoom 2 this is 10 units, so a box
    // 4 wide becomes 10 wide with x moved left by 3, keeping its center.
    double minsize = 20 / zoom;
    if (rec.width < minsize) {
      rec.x -= (minsize - rec.width) / 2;
      rec.width = minsize;
    }
    if (rec.height < minsize) {
      rec.y -= (minsize - rec.height) / 2;
      rec.height = minsize;
    }
    // zoomToArea is used only to compute the target zoom and center. The old zoom and center are
    // then restored, so focusView starts from the unchanged view.
    Point2D oldCenter = view.getCenter();
    view.zoomToArea(rec.x, rec.y, rec.width, rec.height);
    double newZoom = view.getZoom();
    Point2D newCenter = view.getCenter();
    view.setZoom(zoom);
    view.setCenter(oldCenter.getX(), oldCenter.getY());
    focusView(newZoom, newCenter);
  }

  // may be overridden
  protected void focusView( double zoom, Point2D newCenter )
  {
    view.focusView( zoom, newCenter, false);
    view.updateView();
  }

  /**
   * Returns the cursor used to indicate the area zoom mode.
   */
  public Cursor getCursor(){
    return zoomCursor;
  }

  /**
   * Sets the cursor to indicate the area zoom mode.
   */
  public void setCursor(Cursor cursor){
    zoomCursor=cursor;
  }
}
