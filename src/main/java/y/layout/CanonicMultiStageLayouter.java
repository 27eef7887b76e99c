package y.layout;

/**
 * A layouter whose <code>canLayout</code> and <code>doLayout</code> run the
 * core algorithm its subclass implements.
 */
public abstract class CanonicMultiStageLayouter implements Layouter
{
	/** Returns whether the core algorithm can arrange the graph. */
	public abstract boolean canLayoutCore(LayoutGraph graph);

	/** Runs the core algorithm. */
	public abstract void doLayoutCore(LayoutGraph graph);

	public boolean canLayout(LayoutGraph graph)
	{
		return canLayoutCore(graph);
	}

	public void doLayout(LayoutGraph graph)
	{
		doLayoutCore(graph);
	}
}
