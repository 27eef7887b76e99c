package y.layout.hierarchic.incremental;

/**
 * Layout settings of an edge.
 */
public class EdgeLayoutDescriptor {
  private double minimumFirstSegmentLength = 10;
  private double minimumLastSegmentLength = 15;
  private double minimumDistance = 10;
  private double minimumLength = 20;

  public double getMinimumFirstSegmentLength() {
    return minimumFirstSegmentLength;
  }

  /**
   * Sets the least length of the segment that leaves the source.
   */
  public void setMinimumFirstSegmentLength(double length) {
    this.minimumFirstSegmentLength = length;
  }

  public double getMinimumLastSegmentLength() {
    return minimumLastSegmentLength;
  }

  /**
   * Sets the least length of the segment that enters the target.
   */
  public void setMinimumLastSegmentLength(double length) {
    this.minimumLastSegmentLength = length;
  }

  public double getMinimumDistance() {
    return minimumDistance;
  }

  /**
   * Sets the least distance to other edges.
   */
  public void setMinimumDistance(double distance) {
    this.minimumDistance = distance;
  }

  public double getMinimumLength() {
    return minimumLength;
  }

  /**
   * Sets the least length of the edge.
   */
  public void setMinimumLength(double length) {
    this.minimumLength = length;
  }
}
