package y.layout;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.ListCell;
import y.base.YList;
import y.geom.YPoint;

/**
 * This stage removes unnecessary bends from an edge if a bend
 * lies on a horizontal or vertical line together with its
 * predecessor and successor.
 */
public class RemoveColinearBendsStage extends AbstractLayoutStage
{
	public boolean canLayout(LayoutGraph graph) 
	{
	  	return true;
	}
	
	public void doLayout(LayoutGraph graph) 
	{
		doLayoutCore(graph);	  
		for(EdgeCursor ec = graph.edges();ec.ok();ec.next()) {
			Edge e = ec.edge();
			EdgeLayout elayout = graph.getLayout(e);
			if(elayout.pointCount() < 1) continue;
			YList new_path = new YList();
			
			//collect the absolute source point, the bends and
			// the absolute target point of the edge
			{
		  		new_path.add(graph.getSourcePointAbs(e));
				for(int i = 0;i < elayout.pointCount();i++)
					new_path.add( elayout.getPoint(i));
		  		new_path.add(graph.getTargetPointAbs(e));				
			}
			
			int originalSize = new_path.size();
			
			// remove middle points of axis-parallel point triples
			
			ListCell cell1 = new_path.firstCell();
			YPoint p1 = (YPoint)cell1.getInfo();

			ListCell cell2 = cell1.succ();
			YPoint p2 = (YPoint)cell2.getInfo();
	 
			ListCell cell3 = cell2.succ();
			for( ;cell3 != null;cell3=cell3.succ()) {
				YPoint p3 = (YPoint)cell3.getInfo();
				double x = p2.getX();
				double y = p2.getY();
				if( (p1.getX() == x && x == p3.getX()) ||
					(p1.getY() == y && y == p3.getY())) {
			  		new_path.removeCell(cell2);
			  		cell2 = cell3;
				} else {
			  		cell1 = cell2;
			  		p1 = p2;
			  		cell2 = cell3;
				}	
				p2 = p3;
			}
			
			// If the path has changed, set the new path as edges path
			if (originalSize != new_path.size()) {
				//remove the source and target points again
				new_path.pop();
				new_path.popLast(); 
				graph.setPoints(e,new_path);
			}
		}
	}
}
