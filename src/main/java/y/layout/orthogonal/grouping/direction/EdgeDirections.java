package y.layout.orthogonal.grouping.direction;

import y.base.Edge;
import y.base.EdgeMap;

/**
 * Per edge, whether its port direction is fixed (1) or free (0), kept in an edge map.
 */
public class EdgeDirections {

	private EdgeMap directions;

	public EdgeDirections(EdgeMap directions) {
		this.directions = directions;
	}

	public void setDirection(Edge edge, int direction) {
		directions.setInt(edge, direction);
	}

	public int getDirection(Edge edge) {
		return directions.getInt(edge);
	}
}
