package y.layout.hierarchic.incremental;

/**
 * Puts a node into a swim lane: a vertical stripe of the drawing. Nodes whose descriptors hold
 * equal client objects share a lane; the lanes follow the order of the client objects from left to
 * right. After the layout the descriptor holds the lane's index, position and width.
 */
public class SwimLaneDescriptor implements Comparable {
  private final Comparable clientObject;
  private double leftLaneInset;
  private double rightLaneInset;
  private double minimumLaneWidth;
  private double laneTightness;
  private int computedLaneIndex;
  private double computedLanePosition;
  private double computedLaneWidth;

  public SwimLaneDescriptor(Comparable clientObject) {
    this.clientObject = clientObject;
  }

  /**
   * Compares the client objects of both descriptors.
   */
  public int compareTo(Object o) {
    return clientObject.compareTo(((SwimLaneDescriptor) o).clientObject);
  }

  public double getLeftLaneInset() {
    return leftLaneInset;
  }

  /**
   * Sets the least space between the lane's left border and its nodes.
   */
  public void setLeftLaneInset(double inset) {
    this.leftLaneInset = inset;
  }

  public double getRightLaneInset() {
    return rightLaneInset;
  }

  /**
   * Sets the least space between the lane's nodes and its right border.
   */
  public void setRightLaneInset(double inset) {
    this.rightLaneInset = inset;
  }

  public double getMinimumLaneWidth() {
    return minimumLaneWidth;
  }

  public void setMinimumLaneWidth(double width) {
    this.minimumLaneWidth = width;
  }

  public double getLaneTightness() {
    return laneTightness;
  }

  /**
   * Sets how strongly (0 to 1) the lane is drawn to its least width.
   */
  public void setLaneTightness(double tightness) {
    this.laneTightness = tightness;
  }

  /**
   * Returns the index of the lane from the left, as the layout computed it.
   */
  public int getComputedLaneIndex() {
    return computedLaneIndex;
  }

  void setComputedLaneIndex(int index) {
    this.computedLaneIndex = index;
  }

  /**
   * Returns the x-coordinate of the lane's left border, as the layout computed it.
   */
  public double getComputedLanePosition() {
    return computedLanePosition;
  }

  /**
   * Sets the computed position of the lane's left border.
   */
  void setComputedLanePosition(double position) {
    this.computedLanePosition = position;
  }

  /**
   * Returns the width of the lane, as the layout computed it.
   */
  public double getComputedLaneWidth() {
    return computedLaneWidth;
  }

  /**
   * Sets the computed width of the lane.
   */
  void setComputedLaneWidth(double width) {
    this.computedLaneWidth = width;
  }
}
