package y.layout;

import y.base.DataProvider;
import y.base.Edge;
import y.base.Graph;

/**
 * The side of its node at which an edge end must connect, and whether that is
 * a strong (exact) or weak constraint. Edges carry them through the data providers
 * under {@link PortConstraintKeys}.
 */
public class PortConstraint
{
	/** no side constraint */
	public static final byte ANY = 0;
	public static final byte NORTH = 1;
	public static final byte SOUTH = 2;
	public static final byte EAST = 4;
	public static final byte WEST = 8;

	private final byte side;
	private final boolean strong;

	private PortConstraint(byte side, boolean strong)
	{
		this.side = side;
		this.strong = strong;
	}

	/** Creates a weak constraint for the given side. */
	public static PortConstraint create(byte side)
	{
		return create(side, false);
	}

	public static PortConstraint create(byte side, boolean strong)
	{
		return new PortConstraint(side, strong);
	}

	/** Returns the source constraint of the edge, or <code>null</code> if it has none. */
	public static PortConstraint getSPC(Graph graph, Edge e)
	{
		return get(graph, e, PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
	}

	/** Returns the target constraint of the edge, or <code>null</code> if it has none. */
	public static PortConstraint getTPC(Graph graph, Edge e)
	{
		return get(graph, e, PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY);
	}

	private static PortConstraint get(Graph graph, Edge e, Object key)
	{
		DataProvider dp = graph.getDataProvider(key);
		return dp == null ? null : (PortConstraint) dp.get(e);
	}

	public byte getSide()
	{
		return side;
	}

	public boolean isStrong()
	{
		return strong;
	}

	public boolean isAtAnySide()
	{
		return side == ANY;
	}

	public boolean isAtNorth()
	{
		return side == NORTH;
	}

	public boolean isAtSouth()
	{
		return side == SOUTH;
	}

	public boolean isAtEast()
	{
		return side == EAST;
	}

	public boolean isAtWest()
	{
		return side == WEST;
	}
}
