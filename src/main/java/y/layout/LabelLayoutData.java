package y.layout;

/**
 * The layout data of one label.
 */
public class LabelLayoutData
{
	private final byte preferredPlacement;

	/**
	 * @param preferredPlacement bit mask of the preferred placement; bit 1 the source end,
	 * the value 2 of the lower three bits the target end
	 */
	public LabelLayoutData(byte preferredPlacement)
	{
		this.preferredPlacement = preferredPlacement;
	}

	public byte getPreferredPlacement()
	{
		return preferredPlacement;
	}
}
