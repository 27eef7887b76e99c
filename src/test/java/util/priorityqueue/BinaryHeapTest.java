/*
 * Tests BinaryHeap, a min-heap of int keys whose add returns a HeapNode handle that later calls
 * use for decreaseKey, increaseKey, changeKey and remove. The first test traces fixed keys through
 * key changes and drains the heap in order; the second runs 400 seeded random operations, checking
 * verify and the size after each, and compares min against a minimum recomputed from the live
 * handles.
 */
package util.priorityqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class BinaryHeapTest {

  @Test
  public void heapJob() {
    BinaryHeap heap = new BinaryHeap(2); // grows past its capacity below
    int[] keys = {5, 3, 8, 1, 9, 7};
    BinaryHeap.HeapNode[] n = new BinaryHeap.HeapNode[keys.length];
    for (int i = 0; i < keys.length; i++) {
      n[i] = heap.add(keys[i], "v" + keys[i]);
    }
    assertEquals(6, heap.getSize());
    assertEquals("v1", heap.min().value);
    // Keys start as 5, 3, 8, 1, 9, 7; lowering 8 to 0 makes n[2] the minimum, and raising it to 10
    // returns the minimum to n[3] with key 1.
    heap.decreaseKey(n[2], 0); // 8 -> 0
    assertSame(n[2], heap.min());
    heap.increaseKey(n[2], 10);
    assertSame(n[3], heap.min());
    heap.changeKey(n[4], 2); // 9 -> 2
    heap.changeKey(n[3], 6); // 1 -> 6
    // After 9 becomes 2 and 1 becomes 6 the keys are 5, 3, 10, 6, 2, 7, which drain as 2 3 5 6 7
    // 10.
    assertTrue(heap.verify());
    StringBuffer order = new StringBuffer();
    while (!heap.isEmpty()) {
      order.append(heap.min().key).append(' ');
      heap.remove(heap.min());
    }
    assertEquals("2 3 5 6 7 10 ", order.toString());
    assertNull(heap.min());
  }

  /**
   * Handles stay valid while elements move: removing from the middle sifts the last element up or
   * down as its key requires, and key changes go either way.
   */
  @Test
  public void handlesKeepHeapOrder() {
    // A fixed seed makes the operation sequence repeatable.
    Random random = new Random(3);
    BinaryHeap heap = new BinaryHeap(4);
    List live = new ArrayList();
    for (int round = 0; round < 400; round++) {
      // An empty live list forces an add, so remove and changeKey always have a handle to pick.
      int op = live.isEmpty() ? 0 : random.nextInt(3);
      if (op == 0) {
        live.add(heap.add(random.nextInt(50), null));
      } else if (op == 1) {
        // The handle leaves the list and the heap in one step, so live keeps mirroring the heap's
        // contents.
        heap.remove((BinaryHeap.HeapNode) live.remove(random.nextInt(live.size())));
      } else {
        heap.changeKey((BinaryHeap.HeapNode) live.get(random.nextInt(live.size())), random.nextInt(50));
      }
      assertTrue(heap.verify());
      assertEquals(live.size(), heap.getSize());
      int min = Integer.MAX_VALUE;
      for (int i = 0; i < live.size(); i++) {
        BinaryHeap.HeapNode node = (BinaryHeap.HeapNode) live.get(i);
        min = Math.min(min, node.key);
      }
      if (!live.isEmpty()) {
        assertEquals(min, heap.min().key);
      }
    }
    heap.clear();
    assertTrue(heap.isEmpty());
    assertNull(heap.min());
  }
}
