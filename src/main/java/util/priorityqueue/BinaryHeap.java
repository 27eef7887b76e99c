package util.priorityqueue;

import y.util.D;

/**
 * A binary heap is simply a complete binary tree, in which
 * the non-leaf nodes have a key &lt;= the keys of their children.
 *
 * This implementation uses key values to determine the order
 * of the priorities in the heap.
 *
 * All elements in a binary heap must be comparable, which at
 * the low level means that they must have an integer key value.
 */
class BinaryHeap {


  /**
   * Handle returned by add. index always holds the node's current slot in the heap array, so
   * remove and the key-change methods can reach it without searching.
   */
  static class HeapNode {

    /**
     * Priority key associated with this heap element.
     *
     * This is the key that is used to determine the
     * proper location in the heap.
     */
    int key;

    /**
     * The value is the data element associated with this node.
     *
     * The value can be arbitrary data.
     */
    Object value;

    /**
     * This is really the index to the heap array that places the
     * node in the heap.
     */
    int index;

    /**
     * Constructs a newly allocated <code>HeapNode</code>.
     */
    HeapNode(int key, Object value, int index) {
      this.key = key;
      this.value = value;
      this.index = index;
    }

  }


  private HeapNode[] nodes;
  private int capacity;
  private int size;

  /**
   * Constructs a newly allocated <code>BinaryHeap</code> with the
   * specified number of elements.
   *
   * @param capacity the initial capacity of the heap; it grows as needed
   */
  public BinaryHeap(int capacity) {
    // Elements live in slots 1..size, so the parent of slot i is i/2. Slot 0 holds the siftUp
    // sentinel and slot size+1 the siftDown one, which is why the array has two more slots than
    // capacity.
    nodes = new HeapNode[capacity + 2];
    size = 0;
    this.capacity = capacity;
  }

  public HeapNode add(int key, Object e) {
    if (size == capacity) {
      // Grows by a fixed 1024 slots. Copying the whole old array keeps every slot number, so the
      // index fields stay valid.
      capacity += 1024;
      HeapNode[] temp = new HeapNode[capacity + 2];
      System.arraycopy(nodes, 0, temp, 0, nodes.length);
      nodes = temp;
    }

    HeapNode newNode = new HeapNode(key, e, size + 1);
    size++;
    siftUp(size, newNode);
    return newNode;
  }

  public void clear() {
    for (int i = 1; i <= size; i++) {
      nodes[i] = null;
    }
    size = 0;
  }

  /**
   * Moves <code>node</code> from position <code>pos</code> towards the root
   * until its parent has a key that is not greater than its own.
   */
  public void siftUp(int pos, HeapNode node) {
    int key = node.key;
    // The loop needs no bounds check. At the root, parentPos becomes 0, and the node itself sits
    // there with an equal key, which is not greater.
    nodes[0] = node; // Sentinel to stop going all the way to the top.

    int parentPos = pos / 2;
    HeapNode parent = nodes[parentPos];
    while (parent.key > key) {
      nodes[pos] = parent;
      parent.index = pos;
      pos = parentPos;
      parentPos >>= 1; // = pos/2
      parent = nodes[parentPos];
    }
    // The bubbled element has found its proper place.
    nodes[pos] = node;
    node.index = pos;

    nodes[0] = null; // This prevents a memory leak
  }

  public void siftDown(int pos, HeapNode node) {
    int key = node.key;
    int child = pos << 1; // *2 (bit shift)

    nodes[size + 1] = nodes[size]; // sentinel

    while (child <= size) {
      HeapNode smallerChild = nodes[child];
      // Only compares the right child when one exists. On equal keys the left child is taken.
      if (child < size && nodes[child + 1].key < smallerChild.key) {
        child++;
        smallerChild = nodes[child];
      }
      // Stops on ties, so equal keys are not moved further down.
      if (key <= smallerChild.key) {
        break;
      }
      nodes[pos] = smallerChild;
      smallerChild.index = pos;
      pos = child;
      child <<= 1; // child*2
    }

    nodes[pos] = node;
    node.index = pos;

    nodes[size + 1] = null; // remove the sentinel (should not leak!)
  }

  /**
   * The node must currently be in this heap. The last element fills the freed slot and is sifted
   * in the direction its key requires relative to the removed key.
   */
  public void remove(HeapNode node) {
    HeapNode last = nodes[size];
    nodes[size] = null;
    size--;

    if (node != last) {
      // On equal keys siftUp is chosen, and it stops at once.
      if (last.key > node.key) {
        siftDown(node.index, last);
      } else {
        siftUp(node.index, last);
      }
    }
  }

  /**
   * Only correct when newKey is not greater than the old key. A larger key moved by siftUp can
   * break heap order below the node.
   */
  public void decreaseKey(HeapNode node, int newKey) {
    node.key = newKey;
    siftUp(node.index, node);
  }

  /**
   * Only correct when newKey is not smaller than the old key.
   */
  public void increaseKey(HeapNode node, int newKey) {
    node.key = newKey;
    siftDown(node.index, node);
  }

  public void changeKey(HeapNode node, int newKey) {
    if (newKey < node.key) {
      decreaseKey(node, newKey);
    } else {
      increaseKey(node, newKey);
    }
  }

  /**
   * Null when the heap is empty, because remove and clear null out vacated slots.
   */
  public HeapNode min() {
    return nodes[1];
  }

  public boolean isEmpty() {
    return size == 0;
  }

  public int getSize() {
    return size;
  }

  private int keyAt(int i) {
    return nodes[i] == null ? -1 : nodes[i].key;
  }

  private Object valueAt(int i) {
    return nodes[i] == null ? null : nodes[i].value;
  }

  /**
   * Checks each child against its parent at i/2 and reports the first violation through D.bug.
   */
  public boolean verify() {
    int i;
    for (i = 2; i <= size; i++) {
      if (nodes[i].key < nodes[i / 2].key) {
        D.bug("check failed at " + i);
        D.bug("child = " + nodes[i].key + " parent = " + nodes[i / 2]
            .key);
        return false;
      }
    }

    return true;
  }
}
