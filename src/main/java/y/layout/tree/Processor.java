package y.layout.tree;

import y.base.DataMap;

/**
 * Changes the graph for a node placer before the layout and undoes the change afterwards.
 */
public interface Processor
{
	/**
	 * Called before the layout with the writable maps of the node placers, the port
	 * assignments and the child comparators, to fill in the nodes the processor adds.
	 */
	public void preProcess(DataMap nodePlacers, DataMap portAssignments, DataMap childComparators);

	/** Called after the layout. */
	public void postProcess();
}
