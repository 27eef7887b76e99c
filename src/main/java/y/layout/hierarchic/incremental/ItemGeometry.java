package y.layout.hierarchic.incremental;

/**
 * The slots of the edge ends along a side of a node.
 */
interface ItemGeometry {
}
