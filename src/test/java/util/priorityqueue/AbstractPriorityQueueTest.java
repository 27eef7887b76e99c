/*
 * Exercises AbstractPriorityQueue through Queue, a minimal subclass that supplies add and remove
 * on top of the inherited tree fields root and count, the TreeNode type, and the helpers compare,
 * findNode, successor and swap. The tests check peek and poll order, contains, the cursor2
 * snapshot against values, clear on an emptied queue, and that strings of equal priority stay
 * distinct entries.
 */
package util.priorityqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Comparator;

import org.junit.Test;

import y.base.YCursor;

public class AbstractPriorityQueueTest {

  /** The in-package caller: BST insert (equal values go right) and delete by value. */
  static class Queue extends AbstractPriorityQueue {
    Queue() {
      // strings ranked by length
      super(new Comparator() {
        public int compare(Object a, Object b) {
          return ((String) a).length() - ((String) b).length();
        }
      });
    }

    public void add(Object obj) {
      TreeNode n = new TreeNode();
      n.value = obj;
      TreeNode p = null;
      for (TreeNode t = root; t != null; t = compare(obj, t.value) < 0 ? t.left : t.right) {
        p = t;
      }
      // p is the last node visited, or null on an empty tree, in which case the new node becomes
      // the root; otherwise the comparison is repeated to choose p's side.
      n.parent = p;
      if (p == null) {
        root = n;
      } else if (compare(obj, p.value) < 0) {
        p.left = n;
      } else {
        p.right = n;
      }
      count++;
    }

    public void remove(Object obj) {
      TreeNode n = findNode(obj);
      // A value that findNode cannot find leaves the tree and count unchanged.
      if (n == null) {
        return;
      }
      // With two children, n is swapped with its successor and the successor's node is unlinked
      // instead; an in-order successor of such a node has no left child, so the splice below
      // handles at most one child.
      if (n.left != null && n.right != null) {
        TreeNode s = successor(n);
        swap(n, s);
        n = s;
      }
      // The single child, or null, takes n's place under n's parent, or becomes the root when n
      // had no parent.
      TreeNode child = n.left != null ? n.left : n.right;
      if (child != null) {
        child.parent = n.parent;
      }
      if (n.parent == null) {
        root = child;
      } else if (n.parent.left == n) {
        n.parent.left = child;
      } else {
        n.parent.right = child;
      }
      count--;
    }
  }

  /**
   * Appends each value and a space, which is why every expected string ends with a space.
   */
  private static String walk(YCursor c) {
    StringBuffer sb = new StringBuffer();
    for (; c.ok(); c.next()) {
      sb.append(c.current()).append(' ');
    }
    return sb.toString();
  }

  @Test
  public void queueJob() {
    Queue q = new Queue();
    String[] in = {"ccc", "a", "bb", "eeeee", "dddd"};
    for (int i = 0; i < in.length; i++) {
      q.add(in[i]);
    }
    assertEquals(5, q.getCount());
    assertEquals("a", q.peek());
    assertTrue(q.contains("bb"));
    YCursor snapshot = q.cursor2();
    assertEquals("a", q.poll());
    assertEquals("bb", q.poll());
    // the cursor runs over the values as they were when it was made
    assertEquals("a bb ccc dddd eeeee ", walk(snapshot));
    assertEquals("ccc dddd eeeee ", walk(q.values().cursor()));
    assertEquals(3, q.getCount());
    q.clear();
    assertTrue(q.isEmpty());
    // Polling an empty queue is expected to return null rather than throw.
    assertNull(q.poll());
    assertEquals(0, q.getCount());
  }

  @Test
  public void equalPrioritiesAreDistinctValues() {
    Queue q = new Queue();
    q.add("xx");
    q.add("yy");
    q.add("c");
    assertFalse(q.contains("zz"));
    assertTrue(q.contains("yy"));
    q.remove("yy");
    assertEquals("c xx ", walk(q.cursor2()));
    q.add("yy");
    q.add("ww");
    assertEquals("c", q.poll());
    assertEquals("xx", q.poll());
    assertEquals("yy", q.poll());
    assertEquals("ww", q.poll());
    assertTrue(q.isEmpty());
  }
}
