package y.base;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A directed graph. It keeps its nodes and its edges in {@link RecordList}s, in the order
 * of their creation. Hidden and removed elements drop out of the graph; their map values
 * stay, and they can be put back. Node and edge indexes are dense over the present elements.
 */
public class Graph {

	private final RecordList nodeList = new RecordList();
	private final RecordList edgeList = new RecordList();
	private final RecordTable nodeTable = new RecordTable();
	private final RecordTable edgeTable = new RecordTable();

	/** hidden or removed elements whose map slots must be cleared when a map is disposed */
	private final Map absentNodes = new WeakHashMap();
	private final Map absentEdges = new WeakHashMap();

	private boolean nodeIndicesDirty;
	private boolean edgeIndicesDirty;

	private final Map dataProviders = new HashMap();

	public Graph() {
	}

	public int N() {
		return nodeList.getSize();
	}

	public int nodeCount() {
		return N();
	}

	public int E() {
		return edgeList.getSize();
	}

	public int edgeCount() {
		return E();
	}

	public boolean isEmpty() {
		return N() == 0;
	}

	/** Returns a cursor over the nodes; it steps on from a node that is hidden or removed. */
	public NodeCursor nodes() {
		return nodeList.cursor();
	}

	/** Returns a cursor over the edges; it steps on from an edge that is hidden or removed. */
	public EdgeCursor edges() {
		return edgeList.cursor();
	}

	public Node firstNode() {
		return (Node) nodeList.getFirst();
	}

	public Edge firstEdge() {
		return (Edge) edgeList.getFirst();
	}

	public Node[] getNodeArray() {
		Node[] nodes = new Node[N()];
		int i = 0;
		for (Record r = nodeList.getFirst(); r != null; r = r.getNext()) {
			nodes[i++] = (Node) r;
		}
		return nodes;
	}

	public Edge[] getEdgeArray() {
		Edge[] edges = new Edge[E()];
		int i = 0;
		for (Record r = edgeList.getFirst(); r != null; r = r.getNext()) {
			edges[i++] = (Edge) r;
		}
		return edges;
	}

	public boolean contains(Node v) {
		return v.graph == this;
	}

	public boolean contains(Edge e) {
		return e.graph == this;
	}

	public Node createNode() {
		Node v = new Node(this);
		v.index = N();
		nodeList.append(v);
		return v;
	}

	public Edge createEdge(Node v, Node w) {
		Edge e = new Edge(this, v, w);
		insertEdge(e);
		return e;
	}

	/** Removes the node and the edges at it. */
	public void removeNode(Node v) {
		hide(v);
	}

	public void removeEdge(Edge e) {
		hide(e);
	}

	/** Puts back a removed node. */
	public void reInsertNode(Node v) {
		unhide(v);
	}

	/** Puts back a removed edge; its end nodes must be in the graph. */
	public void reInsertEdge(Edge e) {
		unhide(e);
	}

	/** Takes the node and the edges at it out of the graph. */
	public void hide(Node v) {
		for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
			hide(ec.edge());
		}
		if (v.index != N() - 1) {
			nodeIndicesDirty = true;
		}
		nodeList.remove(v);
		v.graph = null;
		absentNodes.put(v, null);
	}

	/** Takes the edge out of the graph. */
	public void hide(Edge e) {
		if (e.index != E() - 1) {
			edgeIndicesDirty = true;
		}
		edgeList.remove(e);
		e.source.remove(e, Edge.OUT);
		e.target.remove(e, Edge.IN);
		e.graph = null;
		absentEdges.put(e, null);
	}

	/** Puts back a hidden node, without its edges. */
	public void unhide(Node v) {
		v.index = N();
		nodeList.append(v);
		v.graph = this;
		absentNodes.remove(v);
	}

	/** Puts back a hidden edge; its end nodes must be in the graph. */
	public void unhide(Edge e) {
		absentEdges.remove(e);
		e.graph = this;
		insertEdge(e);
	}

	private void insertEdge(Edge e) {
		e.index = E();
		edgeList.append(e);
		e.source.insert(e, Edge.OUT, null, 0);
		e.target.insert(e, Edge.IN, null, 0);
	}

	/** Swaps source and target of the edge. */
	public void reverseEdge(Edge e) {
		changeEdge(e, e.target, e.source);
	}

	/** Gives the edge new end nodes; it moves to the end of their edge lists. */
	public void changeEdge(Edge e, Node newSource, Node newTarget) {
		changeEdge(e, newSource, null, 0, newTarget, null, 0);
	}

	/**
	 * Moves the edge within the out-list of its source, next to <code>srcRef</code>, and within the
	 * in-list of its target, next to <code>tgtRef</code>. A direction of 1 means before the reference,
	 * 0 after it; a <code>null</code> reference means the end of the list.
	 */
	public void changeEdge(Edge e, Edge srcRef, Edge tgtRef, int srcD, int tgtD) {
		changeEdge(e, e.source, srcRef, srcD, e.target, tgtRef, tgtD);
	}

	/**
	 * Gives the edge new end nodes and places it in their edge lists next to the references,
	 * as {@link #changeEdge(Edge, Edge, Edge, int, int)} does.
	 */
	public void changeEdge(Edge e, Node newSource, Edge srcRef, int srcD, Node newTarget, Edge tgtRef, int tgtD) {
		if (srcRef != e) {
			e.source.remove(e, Edge.OUT);
			e.source = newSource;
			newSource.insert(e, Edge.OUT, srcRef, srcD);
		}
		if (tgtRef != e) {
			e.target.remove(e, Edge.IN);
			e.target = newTarget;
			newTarget.insert(e, Edge.IN, tgtRef, tgtD);
		}
	}

	/**
	 * Sorts the in-edges of every node by <code>inComp</code> and the out-edges by <code>outComp</code>.
	 * A <code>null</code> comparator leaves that side alone.
	 */
	public void sortEdges(Comparator inComp, Comparator outComp) {
		for (Record r = nodeList.getFirst(); r != null; r = r.getNext()) {
			if (inComp != null) {
				((Node) r).sortInEdges(inComp);
			}
			if (outComp != null) {
				((Node) r).sortOutEdges(outComp);
			}
		}
	}

	public NodeMap createNodeMap() {
		return new IndexedEdgeMap(nodeTable.allocate(), "node map", nodeTable);
	}

	public void disposeNodeMap(NodeMap map) {
		nodeTable.release(((IndexedEdgeMap) map).index, nodeList, absentNodes.keySet());
	}

	public EdgeMap createEdgeMap() {
		return new IndexedEdgeMap(edgeTable.allocate(), "edge map", edgeTable);
	}

	public void disposeEdgeMap(EdgeMap map) {
		edgeTable.release(((IndexedEdgeMap) map).index, edgeList, absentEdges.keySet());
	}

	/** Registers the data provider under the key, in place of any earlier one. */
	public void addDataProvider(Object key, DataProvider dp) {
		dataProviders.put(key, dp);
	}

	/** Returns the data provider registered under the key, or <code>null</code>. */
	public DataProvider getDataProvider(Object key) {
		return (DataProvider) dataProviders.get(key);
	}

	public void removeDataProvider(Object key) {
		dataProviders.remove(key);
	}

	/** Removes all nodes and edges. */
	public void clear() {
		while (firstNode() != null) {
			removeNode(firstNode());
		}
	}

	void validateNodeIndices() {
		if (nodeIndicesDirty) {
			nodeIndicesDirty = false;
			renumber(nodeList);
		}
	}

	void validateEdgeIndices() {
		if (edgeIndicesDirty) {
			edgeIndicesDirty = false;
			renumber(edgeList);
		}
	}

	private static void renumber(RecordList list) {
		int i = 0;
		for (Record r = list.getFirst(); r != null; r = r.getNext()) {
			r.index = i++;
		}
	}
}
