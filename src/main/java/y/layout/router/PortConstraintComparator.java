package y.layout.router;

import java.util.Comparator;

import y.base.Edge;
import y.layout.LayoutGraph;
import y.layout.PortConstraint;

/**
 * Comparator that orders edges fan in/out connected to the same node by a penalty.
 * Edges whose source node is flagged by the router come first,
 * edges whose target node is flagged come second.
 * Strong port constraints and port constraints with a fixed side
 * lower the penalty further.
 */
class PortConstraintComparator implements Comparator
{
	/**
	 * All penalties are zero or negative, and lower sums sort first. The source penalty takes
	 * precedence when router.isSelected holds for both ends.
	 */
	private static final int SOURCE_PENALTY	= -32;
	private static final int TARGET_PENALTY = -16; 
	private static final int STRONG_PENALTY = -8;
	private static final int SIDE_PENALTY	= -4;
	private static final int NO_PENALTY		= 0;  


	private LayoutGraph graph;
  private OrthogonalEdgeRouter router;

  /**
   * Create a comparator for edge fan layout ordering.
   */
  public PortConstraintComparator (LayoutGraph g, OrthogonalEdgeRouter r)
  {
  	graph = g;
  	router = r;
  }


  /**
   * Orders edges by ascending penalty.
   */
  public int compare(Object o1, Object o2)
  { 	
  	int p1 = edgePenalty((Edge)o1);
  	int p2 = edgePenalty((Edge)o2);
  	// Penalty sums stay within a few dozen, so the subtraction cannot overflow.
  	return p1 - p2;
  }


	private int edgePenalty(Edge e)
	{
		int penalty = 0;
		if (router.isSelected(e.source()))
		{
			penalty += SOURCE_PENALTY;
		} else if (router.isSelected(e.target()))
		{
	  	penalty += TARGET_PENALTY;
		}	  
		  
		PortConstraint spc = PortConstraint.getSPC(graph, e);
		// A null constraint adds no side penalty and no strong penalty.
		PortConstraint tpc = PortConstraint.getTPC(graph, e);
		
		if (spc != null && spc.isStrong())
		{
			penalty += STRONG_PENALTY;
		}
		penalty += sidePenalty(spc);
		
		if (tpc != null && tpc.isStrong())
		{
			penalty += STRONG_PENALTY;
		}
		penalty += sidePenalty(tpc);
		return penalty;
	}


	private int sidePenalty(PortConstraint pc)
  {
	  int sidePenalty = 0;
    if (pc != null)
    { 		
    	// port constraint with a fixed side
    	switch(pc.getSide())
    	{
    		// The four single sides get SIDE_PENALTY; any other value, including combinations,
    		// gets none.
    		case PortConstraint.NORTH:
    		case PortConstraint.SOUTH:
    		case PortConstraint.EAST:
    		case PortConstraint.WEST:
    		  sidePenalty = SIDE_PENALTY;
    		  break;
    		default:
    		  sidePenalty = NO_PENALTY;
    		  break;
    	}
    }
	  return sidePenalty;
  }
}
