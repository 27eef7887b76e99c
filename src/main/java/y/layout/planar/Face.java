package y.layout.planar;

import y.base.EdgeList;

/**
 * A face of a planar embedding: the cycle of its boundary edges in walking order,
 * read through {@link #edges()}.
 */
public class Face extends EdgeList {
}
