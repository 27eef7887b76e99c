package y.layout.hierarchic.incremental;

/**
 * Layout settings of a node.
 */
public class NodeLayoutDescriptor {
  private double minimumLayerHeight;
  private double layerAlignment = 0.5;

  public double getMinimumLayerHeight() {
    return minimumLayerHeight;
  }

  /**
   * Sets the least height of the layer the node is in.
   */
  public void setMinimumLayerHeight(double height) {
    this.minimumLayerHeight = height;
  }

  public double getLayerAlignment() {
    return layerAlignment;
  }

  /**
   * Sets where the node lies within its layer's height: 0 at the top, 0.5 centred, 1 at the bottom.
   */
  public void setLayerAlignment(double alignment) {
    this.layerAlignment = alignment;
  }
}
