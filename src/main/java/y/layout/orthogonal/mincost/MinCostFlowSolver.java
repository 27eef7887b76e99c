package y.layout.orthogonal.mincost;

import y.algo.NetworkFlows;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.WrongGraphStructure;
import y.util.Timer;
import y.util.pq.IntNodePQ;

/**
 * Solves the <em>minimum cost flow problem</em> with a capacity scaling variant of the successive shortest path algorithm.
 * <p>
 * All edge costs, capacities and node supplies must be integral.
 * </p>
 * <p>
 * Every node is temporarily connected in both directions to the first node of the graph by edges with infinite residual
 * capacity and maximal path cost. Edges with negative cost are reversed before the scaling phases and restored afterwards.
 * In each phase the scaling value <code>kap</code> is halved, starting with a power of two; flow is augmented along shortest
 * paths from nodes with an excess of at least <code>kap</code> to nodes with a deficit of at least <code>kap</code>.
 * </p>
 */
class MinCostFlowSolver
{

	/**
	 * Collects statistics on a run of the solver.
	 */
	private class Statistics
	{
		private String time;
		private Timer timer = new Timer();

		int scalings;
		int augmentations;
		int extractMins; // number of minimum extractions from the heap

		public Statistics()
		{
		}

		public void reset()
		{
			scalings = 0;
			augmentations = 0;
			extractMins = 0;
			time = "0";
			timer.start();
			timer.reset();
		}

		public void recordTime()
		{
			time = timer.toString();
		}

		public String toString()
		{
			return "\nMinCostFlow-Statistics:\n" + "   Time: " + time + "\n" + "   Scalings: " + scalings + "\n" + "   Augmentations : "
					+ augmentations + "\n" + "   ExtractMins: " + extractMins;
		}
	}

	private Graph graph;
	private int[] lowerBounds; // [edge]
	private int[] upperBounds; // [edge]
	private int[] costs; // [edge]
	private int[] supplies; // [node]
	private int[] distances; // [node]
	private int[] potentials; // node potentials [node]
	private int[] flows; // [edge]
	private int edgeCount;
	private int nodeCount;
	private int bigCapacity;

	private Statistics statistics = new Statistics();
	private boolean checkNegativeCycles = false;

	private boolean useHeap = true;
	private Heap heap;
	private HeapNode[] heapNodes;

	/* used by findPath: indices of the nodes in the order they were taken from the heap */
	private int[] visitOrder;
	private int visitedCount;


	/**
	 * Creates an instance of MinCostFlowSolver.
	 */
	public MinCostFlowSolver()
	{
	}

	public String getStatistics()
	{
		return statistics.toString();
	}

	/**
	 * Whether the potentials are explicitely checked for negative cost cycles.<br>
	 * Default value is false. This is only useful for debugging.
	 * 
	 * @param b
	 *           whether to check for negative cycles
	 * @see MinCostFlowSolver#solve(Graph, DataProvider, DataProvider, DataProvider, EdgeMap, NodeMap)
	 * @see MinCostFlowSolver#solve(Graph, DataProvider, DataProvider, DataProvider, DataProvider, EdgeMap, NodeMap)
	 */
	public void setCheckNegativeCycles(boolean b)
	{
		this.checkNegativeCycles = b;
	}

	/**
	 * Clears the flag that marks the use of the internal heap. The given priority queue is ignored.
	 * 
	 * @param pq
	 *           the priority queue
	 */
	public void disableHeap(IntNodePQ pq)
	{
		useHeap = false;
	}

	/**
	 * Solves the min-cost flow problem with all edge <code>lCap</code>s set to zero.
	 * @see MinCostFlowSolver#solve(Graph, DataProvider, DataProvider, DataProvider, DataProvider, EdgeMap, NodeMap)
	 */
	public int solve(Graph graph, DataProvider upperCapacities, DataProvider costs, DataProvider nodeSupplies, EdgeMap outFlows, NodeMap nodePotentials)
	{
		// Without a lower bounds provider, all lower bounds are zero.
		return solve(graph, null, upperCapacities, costs, nodeSupplies, outFlows, nodePotentials);
	}

	/**
	 * Computes a feasible minimum cost flow satisfying all supply demands in a graph G(V,E,l,u,c,b).
	 * <p>
	 * Capacities u(a) and lower bounds l(a) must be nonnegative integers, costs c(a) and supplies b(v) must be integral.
	 * </p>
	 * <p>
	 * The supplies should sum up to zero; otherwise a warning is printed.
	 * </p>
	 * 
	 * @param graph
	 *           The input graph G=(V,E).
	 * @param lowerBounds
	 *           The lower bounds for the edges, or <code>null</code> if all lower bounds are zero.
	 * @param upperBounds
	 *           The upper bounds for the edges.
	 * @param costs
	 *           The cost of each edge a in <i>c(a) * x(a)</i>
	 * @param supplies
	 *           The supplies of the nodes in <code>graph</code>. <i>supplies(v) < 0</i> indicates that v is a sink, <i>supplies(v) > 0</i> indicates that
	 *           v is a source.
	 * @param flowMap
	 *           An out parameter, the solution of the flow problem on each edge.
	 * @param potentialMap
	 *           An out parameter, the node potentials obtained from the solution of the minimal cost flow, the so called dual solution of the problem.
	 *           May be <code>null</code>.
	 * @return the minimum cost
	 */
	public int solve(Graph graph, DataProvider lowerBounds, DataProvider upperBounds, DataProvider costs, DataProvider supplies, EdgeMap flowMap, NodeMap potentialMap)
	{
		/* init statistics */
		statistics.reset();

		// initialize class variables and algorithm data structures
		initialize(graph, lowerBounds, upperBounds, costs, supplies);

		/* find maximum upper bound of edge and node supply and maximum of absolute edge costs*/
		int maxCapacity = 0;
		int maxCost = 0;
		int help = 0;
		EdgeCursor ec = graph.edges();
		while (ec.ok())
		{
		  int index = ec.edge().index();
		  help = Math.abs(this.costs[index]);
		  if (help > maxCost)
            maxCost = help;
		  if (this.upperBounds[index] > maxCapacity)
            maxCapacity = this.upperBounds[index];
		  ec.next();
		}

		// make sure that maxPathCost does not exceed maximum positive integer value 
		if (Integer.MAX_VALUE / nodeCount <= maxCost)
		{
            throw new RuntimeException("Internal error: maxPathCost overflow!");
		}
		
		int maxPathCost = (maxCost + 1) * nodeCount; //  cost of a path 
		// connecting each node to the first node
		EdgeList pathEdges = new EdgeList();
		Node one = graph.firstNode();  
		NodeCursor nc = graph.nodes();
		while (nc.ok())
		{
			Node v = nc.node();
			if (v != one)
			{
			  // Every node is linked to the first node in both directions with unlimited capacity,
			  // so every node can reach every other node during the search.
			  pathEdges.add(graph.createEdge(v, one));
			  pathEdges.add(graph.createEdge(one, v));
			}
		  nc.next();
		}

		// cursor over the added path edges
		EdgeCursor pathEdgeCursor = pathEdges.edges();

		// reset edge count, since we added edges
		edgeCount = graph.edgeCount();

		// initialize potentials and edges
		this.potentials = new int[nodeCount];		
		this.flows = new int[edgeCount];

		// some help arrays
		int[] rest = new int[nodeCount]; // flow excess
		Edge[] pred = new Edge[nodeCount]; // the edge to parent
		int[] restCaps = new int[edgeCount]; // residual capacities
		int[] restCosts = new int[edgeCount]; // modified edge costs
		int[] odrestCap = new int[edgeCount]; // original residual edge cap.

		// init nodes ... 
		nc = graph.nodes();
		while (nc.ok())
		{
			int index = nc.node().index();

			/* construct max of capacities and supplies */
			help = this.supplies[index];
			if (Math.abs(help) > maxCapacity)
				maxCapacity = Math.abs(help);

			/* init excess */
			rest[index] = this.supplies[index];
			nc.next();

		}

		/* path edges get infinite residual capacities and the maximal path cost */
		while (pathEdgeCursor.ok())
		{
			int i = pathEdgeCursor.edge().index();
			restCaps[i] = Integer.MAX_VALUE;
			// maxPathCost is maxCost + 1 times nodeCount, which exceeds the cost of any simple path of
			// original edges. Shortest paths therefore prefer real edges,
			// and flow left on these edges at the end makes the run fail below.
			restCosts[i] = maxPathCost;
			odrestCap[i] = Integer.MAX_VALUE;
			pathEdgeCursor.next();
		}

		// incorporate the lower bounds into the residual graph and the node excesses,
		// then reverse the edges with negative cost
		EdgeList reversedEdges = new EdgeList();
		ec = graph.edges();
		while (ec.ok())
		{
			Edge e = ec.edge();
			int a = e.index();
			int sa = e.source().index();
			int ta = e.target().index();
			// Only path edges hold Integer.MAX_VALUE at this point, and ordinary edges still hold
			// 0. An infinite upper bound was already replaced by bigCapacity in initialize, so the
			// test cannot mistake one kind for the other.
			if (restCaps[a] != Integer.MAX_VALUE) // not a path edge
		  {
				restCaps[a] = this.upperBounds[a];
				restCosts[a] = this.costs[a];
	
				// incorporate lower bound
				int c = this.lowerBounds[a];
				if (c != 0)
				{
				  rest[sa] -= c;
				  rest[ta] += c;
				  restCaps[a] -= c;
				}
				odrestCap[a] = restCaps[a]; // original residual edge cap.
	
				/* reverse edges with negative cost */
				if (restCosts[a] < 0)
				{
				  // The negative-cost edge is treated as already saturated. Its full residual
				  // capacity moves from the source excess to the target excess, and the reversed
				  // edge with positive cost starts with zero flow. Each unit later sent over it
				  // means one unit less on the original edge.
				  reversedEdges.add(e);
				  c = restCaps[a];
				  rest[sa] -= c;
				  rest[ta] += c;
				  restCosts[a] = -restCosts[a];
				  this.graph.reverseEdge(e);
				}
		  }
		  ec.next();
		}

		/* major cycle of the scaling algorithm */
		/* start with the smallest power of two greater than restKap */
		int kap = 1;
		// kap starts as the smallest power of two above maxCapacity * edgeCount / nodeCount². For
		// example, 100 * 40 / 100 = 40 gives 64. When the quotient is 0, only one phase runs, with
		// kap 1.
		for (int restKap = (maxCapacity * edgeCount) / (nodeCount * nodeCount); restKap >= kap;)
			kap *= 2;
		// The last phase runs with kap 1, so with integral data every remaining excess of at least
		// one unit is routed.
		for (; kap > 0; kap /= 2)
		{
			statistics.scalings++;

			/* saturate edges with residual capacity of at least kap and negative reduced cost,
			 * drain edges with flow of at least kap and positive reduced cost */
			EdgeCursor edges = graph.edges();
			while (edges.ok())
			{
				Edge e = edges.edge();
				int index = e.index();
				int source = e.source().index();
				int target = e.target().index();

				/* test reduced cost: */
				int redCost = restCosts[index] + potentials[source] - potentials[target];
				// Before each phase, every arc with at least kap residual capacity must have a
				// nonnegative reduced cost, or the Dijkstra search in findPath would be wrong.
				// Saturating or draining such edges restores this, at the price of new excesses
				// and deficits.
				if ((restCaps[index] >= kap) && (redCost < 0))
				{
					/* saturate the edge in forward direction */
					rest[target] += restCaps[index]; // update excess
					rest[source] -= restCaps[index];
					// This keeps flows[e] + restCaps[e] == odrestCap[e] for every edge.
					flows[index] = odrestCap[index];
					restCaps[index] = 0; // update residual capacity
				} 				
				else if ((flows[index] >= kap) && (redCost > 0)) 				       
				{
					/* saturate the edge in backward direction */
					rest[source] += flows[index]; // update excess
					rest[target] -= flows[index];
					flows[index] = 0;
					restCaps[index] = odrestCap[index];
				}

				edges.next();
			}

			/* scaling phase of the scaling algorithm: determine flows */
			NodeCursor startCursor;
			Node start;
			int start_idx;
			int pathCapacity;

			/* determine all unbalanced points which must be eliminated */
			startCursor = graph.nodes();
			while (startCursor.ok())
			{
				start = startCursor.node();
				start_idx = start.index();

				/* find for any node with an excess of at least kap 
				* a shortest path and change flow along the edges to satisfy as much of
				* the excess */
				while (rest[start_idx] >= kap)
				{
					statistics.augmentations++;

					Node sink = findPath(start, kap, restCosts, restCaps, flows, rest, pred);
					// No node with a deficit of at least kap is reachable over arcs with at least
					// kap capacity. The remaining excess of this node is left to a later, smaller
					// kap.
					if (sink == null)
					{
						// next node in startCursor!
						break;
					}
					
					int sink_idx = sink.index();
					
					// send flow from start to sink 
					// determine flow on path from start to sink: 
					// determine a bottleneck edge (its minimal positive capacity)
					
					// first set maximum 
					pathCapacity = rest[start_idx];
					
					for (Node curr = sink; curr != start;)
					{
						Edge e = pred[curr.index()];
						int eidx = e.index();
						int allowedPathCapacity;						
						// pred holds the edge through which curr was reached. If curr is its
						// target, the edge was followed forward; otherwise it was used as a
						// backward arc over its flow.
						if (curr == e.target())
						{
							// edge e is used in forward direction
							allowedPathCapacity = restCaps[eidx];
							curr = e.source();
						}
						else
						{
							// edge e is used in backward direction
							allowedPathCapacity = flows[eidx];
							curr = e.target();
						}        
						// find minimum of allowedPathCap. and pathCapacity
						if (allowedPathCapacity < pathCapacity)
							pathCapacity = allowedPathCapacity;
					}
					
					// limit by the deficit of the sink
					if (pathCapacity > -rest[sink_idx])
						pathCapacity = -rest[sink_idx];
					
					// augment pathCapacity along path from sink to start;	
					Node curr = sink;
					while (curr != start)
					{
						Edge e = pred[curr.index()];
						int eidx = e.index();	
						if (curr == e.target())
						{
						  // edge e is used in forward direction
						  flows[eidx] += pathCapacity;
						  restCaps[eidx] -= pathCapacity;					
						  curr = e.source();
						}
						else
						{
						  // edge e is used in backward direction
						  flows[eidx] -= pathCapacity;
						  restCaps[eidx] += pathCapacity;
						  curr = e.target();
						}  
					}								
					
				  rest[start_idx] -= pathCapacity;
				  rest[sink_idx] += pathCapacity;
				}
				startCursor.next();
			}
		}
		
		//  reverse second time all those edges again which were reversed in the first step
		EdgeCursor c = reversedEdges.edges();
		while (c.ok())
		{
		  Edge e = c.edge();
		  int a = e.index();
		  // This undoes the pre-saturation: the original flow is the residual capacity minus the
		  // flow on the reversed edge. Example: residual capacity 5 and 2 units on the reversed
		  // edge give 3 units on the original edge.
		  flows[a] = odrestCap[a] - flows[a];
		  graph.reverseEdge(e);
		  c.next();
		}
		
		// test whether the flow on edges in pathEdges = 0
		boolean flowIsFeasible = true;
		c = pathEdges.edges();			
		while (c.ok())
		{
		  Edge e = c.edge();
		  if (flows[e.index()] != 0)
		  {
		  	flowIsFeasible = false;
		  }
		  c.next();
		}
		
		c = pathEdges.edges();			
		while (c.ok())
		{
		  Edge e = c.edge();
		  // remove the edges added in the beginning   
		  graph.removeEdge(e);
		  c.next();
		}	
		
		// Path edges are removed and reversed edges restored before this exception, so the graph
		// has only its original edges on failure.
		if (!flowIsFeasible)
		{
		   throw new RuntimeException("Internal error: no feasible flow found!");
		}
		
		// traverse all edges of graph and add the flow on edges multiplied by the edge costs 
		int totalCost = 0;
		EdgeCursor edges = graph.edges();
		while (edges.ok())
		{
		  Edge e = edges.edge();
		  int edge_idx = e.index();
		  		  
		  // add lower bound back to flow
		  flows[edge_idx]+=this.lowerBounds[edge_idx];
		  totalCost+=flows[edge_idx] * this.costs[edge_idx];
		  
		  // communicate flow to user
		  flowMap.setInt(e, flows[edge_idx]);
	
		  edges.next();
		}
		
		/* search for the minimal potential in the dual solution; it is subtracted from all potentials
		* so that the smallest reported potential is zero */
		int min = Integer.MAX_VALUE;
		for (int i=0; i<nodeCount; i++)
			if (potentials[i] < min)
				min = potentials[i];
		
		
		if (potentialMap != null)
		{
		  NodeCursor vc = graph.nodes();
		  while (vc.ok())
		  {
			  Node v = vc.node();		 
			  potentialMap.setInt(v, potentials[v.index()] - min);		 
			  vc.next();
		  }
		}			
		
		if (checkNegativeCycles)
		{
			int[] bitFlags = new int[nodeCount];
			for (int v = 0; v < nodeCount; v++)
			{
				if (bitFlags[v] == 0)
				{
					if (!hasNoNegativeCycle(v, bitFlags))
					{
						throw new RuntimeException("Internal error: negative cost cycle found!");
					}
				}
			}
		}

		statistics.recordTime();

		return totalCost;
	}

	/**
	 * Solves the <em>maximum flow-minimum cost flow problem</em>: Computes a feasible maximum flow with minimum cost in a graph.
	 * <p>
	 * All edge costs c(a) and capacities u(a) must be integral.
	 * </p>
	 * @param g
	 *           the graph G=(V,E)
	 * @param source
	 *           the source s
	 * @param sink
	 *           the sink t
	 * @param capacities
	 *           the capacities u: E->int.
	 * @param costs
	 *           the cost c: E->int.
	 * @param flow
	 *           an out parameter, the solution of the flow problem on each edge.
	 * @param potentials
	 *           an out parameter, the node potentials obtained from the solution of the minimal cost flow, the so called dual solution.
	 * @return the minimum cost
	 */
	public int solveSourceSink(Graph g, Node source, Node sink, DataProvider capacities, DataProvider costs, EdgeMap flow, NodeMap potentials)
	{
		/* find max. feasible Flow */
		int value = NetworkFlows.calcMaxFlow(g, source, sink, capacities, flow);
		
		/*  set supplies for solve. */
		NodeMap nodeSupplies = g.createNodeMap();
		// Supplies of plus and minus value turn the maximum flow amount into a min-cost flow
		// problem; solve then overwrites the flow map.
		nodeSupplies.setInt(source, value);
		nodeSupplies.setInt(sink, -value);
		
		/*  solve */
		int cost = solve(g, capacities, costs, nodeSupplies, flow, potentials);
		g.disposeNodeMap(nodeSupplies);
		return cost;
	}

	/**
	 * Initializes internal data for the given graph and input data.
	 */
	private void initialize(Graph graph, DataProvider lowerBounds, DataProvider upperBounds, DataProvider costs, DataProvider supplies)
	{
		/* save data in class variables */
		this.graph = graph;

		edgeCount = this.graph.edgeCount();
		nodeCount = this.graph.nodeCount();

		// set data fields
		this.lowerBounds = new int[edgeCount];
		this.upperBounds = new int[edgeCount];
		this.costs = new int[edgeCount];
		this.supplies = new int[nodeCount];
		distances = new int[nodeCount];
		heap = new Heap(nodeCount);
		heapNodes = new HeapNode[nodeCount];
		visitOrder = new int[nodeCount];
		
		NodeCursor nc;
		EdgeCursor ec;
		Node v;
		Edge e;
		int supplySum = 0;
		// bigCapacity becomes 1 plus the sum of positive supplies; for example, supplies 3, 4 and
		// -7 give 8. It replaces infinite upper bounds.
		this.bigCapacity = 1;

		nc = this.graph.nodes();
		while (nc.ok())
		{
			v = nc.node();
			int index = v.index();
			heapNodes[index] = new HeapNode(v, index);
			this.supplies[index] = supplies.getInt(v);
			supplySum += this.supplies[index];
			if (this.supplies[index] > 0)
				this.bigCapacity += this.supplies[index];
			nc.next();
		}
		
		if (supplySum != 0)
		{
            System.err.println("Warning: supply constraint broken!");
		}
		

		// read from input and initialize data fields.
		ec = this.graph.edges();
		while (ec.ok())
		{
			e = ec.edge();
			int index = e.index();

			this.costs[index] = costs.getInt(e);
			if (lowerBounds != null)
			  this.lowerBounds[index] = lowerBounds.getInt(e);
			this.upperBounds[index] = upperBounds.getInt(e);
			
			if (this.lowerBounds[index] < 0 || this.upperBounds[index] < 0)
				throw new WrongGraphStructure("found negative capacity");
			if (this.lowerBounds[index] > this.upperBounds[index])
				throw new WrongGraphStructure("found lCap > uCap");

			/* Infinite upper bounds are replaced by bigCapacity, which exceeds the sum of all positive supplies. */
			if (this.upperBounds[index] == Integer.MAX_VALUE)
			{
				this.upperBounds[index] = this.bigCapacity;
				// A lCap can only be Integer.MAX_VALUE if the uCap equals too.
				if (this.lowerBounds[index] == Integer.MAX_VALUE)
					throw new WrongGraphStructure("found infinite lCap");
			}
			
			ec.next();
		}

	}
	
	/**
	 * Uses Dijkstra's shortest path algorithm on the reduced costs to find the node closest to <i>source</i> whose excess is at most
	 * <code>-bottom</code>, following only residual arcs with a capacity of at least <i>bottom</i>.<br>
	 * If such a node is found, the potentials of all nodes taken from the heap are updated.
	 * @param source starting point
	 * @param bottom the residual capacity of each edge required on the way from <i>source</i> to the end point
	 * @param restCosts array of the cost of edges in the graph described by the incident edge index
	 * @param restCaps array of the residual capacities described by the incident edge index
	 * @param flows array of the current flows described by the incident edge index
	 * @param excess array of the excess of flow for each node described by its index
	 * @param predArray array of the predecessors in the shortest path tree for each node described by its index
	 * @return the node found, or <code>null</code> if there is none
	 */
	private Node findPath(Node source, int bottom, int[] restCosts, int[] restCaps, int[] flows, int[] excess, Edge[] predArray)
	{
		for (int i = 0; i < nodeCount; i++)
		{
			distances[i] = Integer.MAX_VALUE;
		}
		
		Node sink = null;

		int si = source.index();
		distances[si] = 0;
	
		Node x; //the Source Node
		Node y; //the Target Node
	
		int xi;	//   index of x 
		int yi; //   index of y
	
		int ya_idx; //  ya.index()
	
		// clear heap
		heap.clear();
		
		// init heap
		heap.insert(0, heapNodes[si]);

		visitedCount = 0;
		
		while (!heap.isEmpty())
		{
		 ++statistics.extractMins;
		  
		  // determine x from the heap
		  HeapNode top = heap.peek();
		  heap.remove(top);
		  x = top.node;
		  
		  xi = top.nodeIndex;	 
		  visitOrder[visitedCount++] = xi;
	
		  // The first extracted node with a deficit of at least bottom is the closest one. The
		  // search stops there, so the heap may still hold nodes; the next call clears them.
		  if (excess[xi] <= -bottom)
		  {
			sink = x;
			break;
		  }
	
		  // get redCost_p_i
		  int redCost_p_i = this.distances[xi] + this.potentials[xi];
	
		  // iterate over all edges leaving node x and determine nodeIndex at the other side
		  for (Edge ya = x.firstOutEdge(); ya != null; ya = ya.nextOutEdge())
		  {
			ya_idx = ya.index();
				if (restCaps[ya_idx] >= bottom)
				{	
					y = ya.target();
					yi = y.index();
					// calculate tentative distance
					int td = redCost_p_i - this.potentials[yi] + restCosts[ya_idx];	
					if (td < this.distances[yi])
					{
						// Integer.MAX_VALUE marks nodes not reached yet, and those are inserted.
						// Nodes already reached only ever get a smaller key, which updateKey
						// requires.
						if (this.distances[yi] == Integer.MAX_VALUE)
						{
							heap.insert(td, heapNodes[yi]);				
						}
						else
						{
							heap.updateKey(heapNodes[yi], td);
						}
		
						this.distances[yi] = td;
						predArray[yi] = ya;
					}
				}
		  }
	
		  // iterate over all edges arriving at node x and determine nodeIndex at the other side
		  for (Edge ya = x.firstInEdge(); ya != null; ya = ya.nextInEdge())
		  {
			ya_idx = ya.index();
			if (flows[ya_idx] >= bottom)
			{
							
				y = ya.source();
				yi = y.index();
							
				// calculate tentative distance
				int td = redCost_p_i - this.potentials[yi] - restCosts[ya_idx];	   
				if (td < this.distances[yi])
				{
					if (this.distances[yi] == Integer.MAX_VALUE)
					{						
						heap.insert(td, heapNodes[yi]);		
					}
					else
					{					
						heap.updateKey(heapNodes[yi], td);					
					}
					this.distances[yi] = td;
					predArray[yi] = ya;
				}
			}
		  }
		}

		if (sink != null)
		{
			/* update potentials of all nodes taken from the heap */
			
			int dmax = this.distances[sink.index()];
			
			for (int k = visitedCount - 1; k >= 0; k--)
			{
				int vi = visitOrder[k];
				// Nodes leave the heap in order of distance, so every visited node has a distance
				// of at most dmax, and its potential drops by dmax minus that distance. Unvisited
				// nodes keep theirs, which is the same as capping all distances at dmax. This
				// keeps the reduced costs of arcs with at least kap capacity nonnegative for the
				// next search. Example: with dmax 7, a node at distance 3 loses 4 and the sink
				// loses nothing.
				this.potentials[vi] += this.distances[vi] - dmax;
			}
		}
		
		return sink;
	}
	
	/**
	 * Checks -used for debugging purpose -only- whether the current potentials 
	 * yield in no negative cost cycle in the residual graph. 
	 * The checking starts at the node given by its index 'source' and uses the
	 * Bellman-Ford algorithm to calculate the shortest distance.
	 * The array 'bitFlags' is used to mark all visited nodes.
	 * 
	 * @param source the node to start the search from
	 * @param bitFlags the marked nodes
	 * @return true, if it has no negative cycle, false otherwise
	 */
	private boolean hasNoNegativeCycle(int source, int[] bitFlags)
	{
		EdgeCursor ec;
		Edge e;
		int edge_idx;

		int sourceNode_idx;
		int targetNode_idx;

		for (int i = 0; i < nodeCount; i++)
		{
			this.distances[i] = Integer.MAX_VALUE;
		}

		this.distances[source] = 0;
		// bitFlags marks every node reached from source, so the caller does not start another
		// search from it.
		bitFlags[source] = 1;
		for (int i = 0; i <= graph.nodeCount() - 1; i++)
		{
			ec = graph.edges();
			while (ec.ok())
			{
				e = ec.edge();
				edge_idx = e.index();
				sourceNode_idx = e.source().index();
				targetNode_idx = e.target().index();

				// Residual arcs run forward while flow is below the upper bound, and backward,
				// with the negated cost, while flow is positive.
				if (flows[edge_idx] < upperBounds[edge_idx])
				{
					if (this.distances[sourceNode_idx] != Integer.MAX_VALUE)
					{
						int alt = this.distances[sourceNode_idx] + costs[edge_idx];
						if (this.distances[targetNode_idx] > alt)
						{
							this.distances[targetNode_idx] = alt;
							bitFlags[targetNode_idx] = 1;
						}
					}
				}

				if (flows[edge_idx] > 0)
				{
					if (this.distances[targetNode_idx] != Integer.MAX_VALUE)
					{
						int alt = this.distances[targetNode_idx] - costs[edge_idx];
						if (this.distances[sourceNode_idx] > alt)
						{
							this.distances[sourceNode_idx] = alt;
							bitFlags[sourceNode_idx] = 1;
						}
					}
				}
				ec.next();
			}
		}

		// After nodeCount - 1 rounds, all shortest distances are final unless a negative cycle is
		// reachable, so any arc that still relaxes reveals one.
		ec = graph.edges();
		while (ec.ok())
		{
			e = ec.edge();
			edge_idx = e.index();
			sourceNode_idx = e.source().index();
			targetNode_idx = e.target().index();

			if (this.distances[sourceNode_idx] != Integer.MAX_VALUE && flows[edge_idx] < upperBounds[edge_idx])
			{
				if (this.distances[targetNode_idx] > this.distances[sourceNode_idx] + costs[edge_idx])
				{
					return false;
				}
			}

			if (this.distances[targetNode_idx] != Integer.MAX_VALUE && flows[edge_idx] > 0)
			{
				if (this.distances[sourceNode_idx] > this.distances[targetNode_idx] - costs[edge_idx])
				{
					return false;
				}
			}

			ec.next();
		}

		return true;
	}
	
	//-------------------------------------------------------------------------
	// a heap to order the HeapNodes
	//-------------------------------------------------------------------------

	/**
	 * A class for implementing a standard heap. The heap will be represented in array nodes of components of HeapNodes. An HeapNode has a pointer to
	 * the corresponding node of the graph and a pointer to its position in the heap.
	 */
	class Heap
	{
		private HeapNode[] items;
		private int size;

		/**
		 * Creates a heap for at most <code>n</code> nodes.
		 */
		public Heap(int n)
		{
			items = new HeapNode[n + 2];
			// slot 0 is a sentinel, slot size + 1 is used by siftDown
			size = 0;
		}

		/**
		 * Inserts the object into the heap.
		 * 
		 * @param key
		 *           the key of the heapNode
		 * @param node
		 *           the heap node to insert into the heap.
		 * 
		 */
		public void insert(int key, HeapNode node)
		{
			size++;
			node.key = key;
			node.heapPos = size;
			siftUp(size, node);
		}

		/**
		 * Removes all elements from the heap.
		 */
		public void clear()
		{
			// heapPos values of removed nodes are left stale; insert overwrites them.
			for (int i = 1; i <= size ; i++)
			{
				items[i] = null;
			}
			size = 0;
		}

		/**
		 * Moves the node upwards, starting at the given position, until the heap order holds.
		 */
		public void siftUp(int pos, HeapNode node)
		{
			// Slot 0 holds the node itself as a sentinel. The loop then stops at the root without
			// a bounds test, because the sentinel's key is not greater than the node's own key.
			items[0] = node; // sentinel
			int hole = pos / 2;
			HeapNode hn = items[hole];
			while (hn.key > node.key)
			{
				items[pos] = hn;
				hn.heapPos = pos;
				pos = hole;
				hole = pos >> 1;
				hn = items[hole];
			}
			items[pos] = node;
			node.heapPos = pos;
		}

		/**
		 * Moves the node downwards, starting at the given position, until the heap order holds.
		 */
		public void siftDown(int pos, HeapNode node)
		{
			int child = pos << 1;
			items[size + 1] = items[size];
			while (child <= size)
			{
				HeapNode childNode = items[child];
				if ((child < size) && (items[child + 1].key < childNode.key))
				{
				  childNode = items[++child];
				}
				if (node.key <= childNode.key)
				{
				  break;
				}
				items[pos] = childNode;
				childNode.heapPos = pos;
				pos = child;
				child <<= 1;
			}
			items[pos] = node;
			node.heapPos = pos;
		}

		/**
		 * Removes the specified object from the heap.
		 * 
		 * @param node
		 *           object to remove from the heap.
		 */
		public void remove(HeapNode node)
		{
			// The last item fills the removed slot and moves up or down, depending on how its key
			// compares to the key of the removed node.
			HeapNode last = items[size];
			items[size] = null;
			size--;

			if (node == last)
				return;

			if (last.key > node.key)
				siftDown(node.heapPos, last);
			else
				siftUp(node.heapPos, last);
		}

		public void updateKey(HeapNode node, int value)
		{
			node.key = value;
			// This only sifts upward, so the new key must not exceed the old one.
			siftUp(node.heapPos, node);
		}

		/**
		 * Returns the object at the top of the heap.
		 * 
		 * @return the node at the top of the heap.
		 */
		public HeapNode peek()
		{
			return items[1];
		}

		/**
		 * Returns true if and only if there are no elements in the heap.
		 * 
		 * @return true, if and only if the heap is empty; false, otherwise.
		 */
		public boolean isEmpty()
		{
			return size == 0;
		}

		/**
		 * Returns the number of elements in the heap.
		 * 
		 * @return the size of the heap.
		 */
		public int getSize()
		{
			return size;
		}
	}

	static class HeapNode
	{

		int key;
		Node node;
		int nodeIndex;
		int heapPos;

		HeapNode(Node node, int nodeIndex)
		{
			this.node = node;
			this.nodeIndex = nodeIndex;
		}
	}


}
