package y.layout;

/**
 * A layout algorithm that arranges a {@link LayoutGraph}.
 */
public interface Layouter
{
	/** Key of a node data provider: <code>true</code> for the selected nodes. */
	public static final Object SELECTED_NODES = "y.layout.Layouter.SELECTED_NODES";

	/** Key of an edge data provider: <code>true</code> for the selected edges. */
	public static final Object SELECTED_EDGES = "y.layout.Layouter.SELECTED_EDGES";

	/** Returns whether this layouter can arrange the given graph. */
	public boolean canLayout(LayoutGraph graph);

	/** Arranges the given graph. */
	public void doLayout(LayoutGraph graph);
}
