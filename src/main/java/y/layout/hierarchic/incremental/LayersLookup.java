package y.layout.hierarchic.incremental;

import y.base.Node;

/**
 * Provides the {@link y.layout.hierarchic.incremental.Layers} associated with a node.
 */
interface LayersLookup
{
  /**
   * Returns the corresponding {@link y.layout.hierarchic.incremental.Layers}
   * of the given node.
   */
  Layers getLayers(Node subgraphNode);
}
