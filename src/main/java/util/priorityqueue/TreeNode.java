package util.priorityqueue;

/**
 * A node of the binary search tree of an {@link AbstractPriorityQueue}.
 */
class TreeNode {

  Object value;
  TreeNode left;
  TreeNode right;
  TreeNode parent;

  public TreeNode getLeft() {
    return left;
  }

  public TreeNode getRight() {
    return right;
  }
}
