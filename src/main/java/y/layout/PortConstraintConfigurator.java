package y.layout;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Node;
import y.geom.Geom;
import y.geom.LineSegment;
import y.geom.YPoint;
import y.geom.YPointPath;

/**
 * A helper class offering functionality for creating
 * {@link PortConstraint PortConstraints} automatically.
 *   
 */
public class PortConstraintConfigurator
{

	/**
	 * Creates a PortConstraint for the given edge by
	 * using the current edge route as sketch.
	 * This method does not set the source/target constraints on the edge.
	 * @see PortConstraint
	 * @see PortConstraintKeys#SOURCE_PORT_CONSTRAINT_KEY
	 * @see PortConstraintKeys#TARGET_PORT_CONSTRAINT_KEY
	 * @see y.base.DataProvider 
	 * @param graph the graph
	 * @param edge the edge to create a PortConstraint for
	 * @param atSource whether the PortConstraint must be created for one end (<CODE>atSource=true</CODE>) of the edge
	 * or for the other (<CODE>atSource=false</CODE>).
	 * @param mustBeRespected whether the created constraint is strong and must be respected.
	 */
	public PortConstraint createPortConstraintFromSketch(
		LayoutGraph graph, Edge edge, boolean atSource, boolean mustBeRespected)
	{
		//set Position at node
		final Node n = (atSource) ? edge.source() : edge.target();
		final double x = graph.getX(n) - 2.0;
		final double y = graph.getY(n) - 2.0;
		final double rx = x + graph.getWidth(n) + 4.0;
		final double ry = y + graph.getHeight(n) + 4.0;
  		
		YPointPath path =  graph.getPath(edge);
		
		LineSegment first_segment =
			(atSource) ? path.getLineSegment(0) : path.getLineSegment(path.length() - 2);
  		final YPoint p1 = first_segment.getFirstEndPoint();
  		final YPoint p2 = first_segment.getSecondEndPoint();
  		//intersected with left side
  		if(Geom.linesIntersect(x,y, x,ry, p1.x,p1.y, p2.x,p2.y)) {
  			return PortConstraint.create(PortConstraint.WEST,mustBeRespected);
  		}
  		//intersected with upper side
  		if(Geom.linesIntersect(x,y, rx,y, p1.x,p1.y, p2.x,p2.y)){
  			return PortConstraint.create(PortConstraint.NORTH,mustBeRespected);
  		}
  		//intersected with lower side
  		if(Geom.linesIntersect(rx,ry, x,ry, p1.x,p1.y, p2.x,p2.y)){
  			return PortConstraint.create(PortConstraint.SOUTH,mustBeRespected);
  		}
  		//intersected with right side
  		if(Geom.linesIntersect(rx,ry, rx,y, p1.x,p1.y, p2.x,p2.y)){
  			return PortConstraint.create(PortConstraint.EAST,mustBeRespected);
  		}
  		//else return an unconstrained side
  		return PortConstraint.create(PortConstraint.ANY,mustBeRespected);
	}
		
	/**
	 * Creates PortConstraints for all edges in the graph
	 * by using the current route as sketch.
	 * The source and target edge maps are filled with new PortConstraints
	 * created by {@link #createPortConstraintFromSketch(LayoutGraph,y.base.Edge,boolean,boolean)}.
	 * This method does not set the source/target constraints on the edges.
	 * @param graph the input graph
	 * @param sourcePC target edge map for the source PortConstraints
	 * @param targetPC target edge map for the target PortConstraints
	 */	
	public void createPortConstraintsFromSketch(
			LayoutGraph graph, 
			EdgeMap sourcePC, 
			EdgeMap targetPC)
	{
		createPortConstraintsFromSketch(graph, graph.edges(), sourcePC, false, targetPC, false);
	}

	/**
	 * Creates PortConstraints for a subset of the edges in the graph
	 * by using the current route as sketch.
	 * The source and target edge maps are filled with new PortConstraints
	 * created by {@link #createPortConstraintFromSketch(LayoutGraph,y.base.Edge,boolean,boolean)}.
	 * This method does not set the source/target constraints on the edges.
	 * @param graph the input graph
	 * @param edgeCursor the cursor providing the edges for which the PCs are to be computed.
	 * @param sourcePC target edge map for the source PortConstraints
	 * @param mustBeRespectedSource whether the created source PortConstraints are strong and must be respected
	 * @param targetPC target edge map for the target PortConstraints
	 * @param mustBeRespectedTarget whether the created target PortConstraints are strong and must be respected
	 */
	public void createPortConstraintsFromSketch(
			LayoutGraph graph, 
			EdgeCursor edgeCursor,
			EdgeMap sourcePC, boolean mustBeRespectedSource, 
			EdgeMap targetPC, boolean mustBeRespectedTarget)
	{
		for(;edgeCursor.ok();edgeCursor.next()) {				
			Edge edge = edgeCursor.edge();
			sourcePC.set(edge, createPortConstraintFromSketch(graph, edge, true, mustBeRespectedSource));
			targetPC.set(edge, createPortConstraintFromSketch(graph, edge, false, mustBeRespectedTarget));
		}		
	}

}
