package y.layout.planar;

import y.base.Edge;

/**
 * Is told when an edge is split into pieces and when pieces are merged into an edge again.
 */
public interface SubdivisionHandler {

	/**
	 * Called after <code>edge</code> has been replaced by the given pieces.
	 */
	void subdivide(Edge edge, Edge[] pieces);

	/**
	 * Called when the given pieces are merged into <code>merged</code> again.
	 */
	void unsubdivide(Edge[] pieces, Edge merged);
}
