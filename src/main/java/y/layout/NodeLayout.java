package y.layout;

/**
 * The box of a node: its upper left corner and its size.
 */
public interface NodeLayout
{
	public double getX();

	public double getY();

	public double getWidth();

	public double getHeight();

	public void setSize(double width, double height);

	/** Moves the upper left corner to the given point. */
	public void setLocation(double x, double y);
}
