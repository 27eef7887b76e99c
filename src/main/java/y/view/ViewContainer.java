package y.view;

/**
 * Something that holds views, such as a frame or a panel.
 */
public interface ViewContainer {
  /**
   * Returns the view a mode built with this container works on.
   */
  Graph2DView getCurrentView();
}
