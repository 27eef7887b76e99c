package util.priorityqueue;

import java.util.Comparator;

import y.base.YCursor;
import y.base.YList;

/**
 * Values are kept in a binary search tree ordered by the comparator, so the smallest value is the
 * leftmost node.
 */
abstract class AbstractPriorityQueue {

  private Comparator comparator;
  protected TreeNode root;
  protected int count;

  public AbstractPriorityQueue(Comparator comparator) {
    this.comparator = comparator;
  }

  public TreeNode getRoot() {
    return root;
  }

  public void clear() {
    root = null;
    count = 0;
  }

  public boolean isEmpty() {
    return root == null;
  }

  public Object peek() {
    if (!isEmpty()) {
      TreeNode smallest = minimum(root);
      return smallest.value;
    }
    return null;
  }

  /**
   * The value is removed by value; the subclass locates its node through findNode.
   */
  public Object poll() {
    if (!isEmpty()) {
      TreeNode smallest = minimum(root);
      Object returnValue = smallest.value;
      remove(returnValue);
      return returnValue;
    }

    return null;
  }

  public boolean contains(Object object) {
    return findNode(object) != null;
  }

  public int getCount() {
    return count;
  }

  public abstract void remove(Object obj);

  public abstract void add(Object obj);

  protected int compare(Object lhs, Object rhs) {
    return comparator.compare(lhs, rhs);
  }

  /**
   * Returns the node whose value equals e, or null when there is none. Values of equal rank are
   * told apart by equals.
   */
  protected TreeNode findNode(Object e) {
    TreeNode node = root;
    TreeNode first = null;
    while (node != null) {
      if (compare(e, node.value) < 0) {
        node = node.left;
      } else if (compare(e, node.value) > 0) {
        node = node.right;
      } else {
        // equal rank: the first such node in order lies further left
        first = node;
        node = node.left;
      }
    }
    // values of equal rank follow each other in order: look for e among them
    while (first != null && compare(e, first.value) == 0 && !e.equals(first.value)) {
      first = successor(first);
    }
    return first != null && compare(e, first.value) == 0 ? first : null;
  }

  /**
   * Only the values trade places. Both nodes keep their tree links.
   */
  protected static void swap(TreeNode x, TreeNode y) {
    // switch x.value with y.value
    Object tmp = x.value;
    x.value = y.value;
    y.value = tmp;
  }

  //find the "smallest" element in the non-empty subtree of node
  protected TreeNode minimum(TreeNode node) {
    while (node.left != null) {
      node = node.left;
    }
    return node;
  }

  /**
   * Returns the in-order next node. Without a right subtree it climbs until it arrives from a left
   * child, and it returns null for the largest node.
   */
  protected TreeNode successor(TreeNode x) {
    TreeNode y;
    if (x.right != null) {
      return minimum(x.right);
    }

    y = x.parent;
    while (y != null && x == y.right) {
      x = y;
      y = y.parent;
    }

    return y;
  }

  public YCursor cursor2() {
    // The cursor runs over a newly built list, so later queue changes do not show in it.
    return values().cursor();
  }

  public YList values() {
    YList myList = new YList();

    if (getRoot() != null) {
      collect(getRoot(), myList);
    }

    return myList;
  }

  // in-order traversal, so the values are collected in ascending order
  private void collect(TreeNode n, YList myList) {
    if (n.getLeft() != null) {
      collect(n.getLeft(), myList);
    }

    myList.add(n.value);

    if (n.getRight() != null) {
      collect(n.getRight(), myList);
    }
  }
}
