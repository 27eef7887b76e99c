package y.layout;

/**
 * Keys of the data providers that carry label layout data.
 */
public interface LabelLayoutKeys
{
	/** Key of an edge data provider that yields the edge's <code>LabelLayoutData[]</code>. */
	public static final Object EDGE_LABEL_LAYOUT_KEY = "y.layout.LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY";
}
