package y.layout;

/**
 * A layout stage that holds its core layouter.
 */
public abstract class AbstractLayoutStage implements LayoutStage
{
	private Layouter core;

	public AbstractLayoutStage()
	{
	}

	public AbstractLayoutStage(Layouter core)
	{
		this.core = core;
	}

	public Layouter getCoreLayouter()
	{
		return core;
	}

	public void setCoreLayouter(Layouter core)
	{
		this.core = core;
	}

	/** Returns whether the core layouter can arrange the graph; true without a core. */
	protected boolean canLayoutCore(LayoutGraph graph)
	{
		return core == null || core.canLayout(graph);
	}

	/** Runs the core layouter, if there is one. */
	protected void doLayoutCore(LayoutGraph graph)
	{
		if (core != null) {
			core.doLayout(graph);
		}
	}
}
