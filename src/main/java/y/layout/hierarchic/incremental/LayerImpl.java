package y.layout.hierarchic.incremental;

import y.base.ListCell;
import y.base.Node;
import y.base.YList;

/**
 * A layer that keeps the layer and position in the data of its nodes.
 */
class LayerImpl implements Layer {
  private final YList nodes = new YList();
  private final byte type;
  private final LayoutDataProvider data;
  int index;

  LayerImpl(byte type, int index, LayoutDataProvider data) {
    this.type = type;
    this.index = index;
    this.data = data;
  }

  public YList getList() {
    return nodes;
  }

  public byte getType() {
    return type;
  }

  public int getIndex() {
    return index;
  }

  public void setNodeOrder(YList order) {
    if (order != nodes) {
      nodes.clear();
      nodes.addAll(order);
    }
    int position = 0;
    for (ListCell lc = nodes.firstCell(); lc != null; lc = lc.succ()) {
      ((NodeDataImpl) data.getNodeData((Node) lc.getInfo())).position = position++;
    }
  }

  /**
   * Appends the node, whose data must exist.
   */
  void add(Node node) {
    NodeDataImpl nd = (NodeDataImpl) data.getNodeData(node);
    nd.layer = this;
    nd.position = nodes.size();
    nodes.add(node);
  }
}
