/*
 * Holds the layers top to bottom in a list and keeps each layer's index equal to its list
 * position.
 */
package y.layout.hierarchic.incremental;

import java.util.ArrayList;
import java.util.List;

/**
 * The layers of a layout, renumbered on every insertion.
 */
class LayersImpl implements Layers {
  private final List layers = new ArrayList();
  private final LayoutDataProvider data;

  LayersImpl(LayoutDataProvider data) {
    this.data = data;
  }

  public int size() {
    return layers.size();
  }

  public Layer getLayer(int index) {
    return (Layer) layers.get(index);
  }

  public Layer insert(byte type, int index) {
    LayerImpl layer = new LayerImpl(type, index, data);
    layers.add(index, layer);
    // Layers pushed down get their new positions: inserting at 1 among three layers sets their
    // indices to 2 and 3.
    for (int i = index + 1; i < layers.size(); i++) {
      ((LayerImpl) layers.get(i)).index = i;
    }
    return layer;
  }
}
