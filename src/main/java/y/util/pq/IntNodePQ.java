package y.util.pq;

/**
 * A priority queue of nodes with int priorities. Used as a type only: a solver may be handed one
 * in place of its own heap.
 */
public interface IntNodePQ {
}
