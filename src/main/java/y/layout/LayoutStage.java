package y.layout;

/**
 * A layouter that works around a core layouter.
 */
public interface LayoutStage extends Layouter
{
	public Layouter getCoreLayouter();

	public void setCoreLayouter(Layouter core);
}
