package y.base;

/**
 * The cursor of a {@link RecordList}: it runs over the nodes or the edges of a graph.
 */
interface Cursor extends NodeCursor, EdgeCursor {
}
