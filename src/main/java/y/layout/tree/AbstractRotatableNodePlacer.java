/*
 * Lays out a node's children in a fixed "model" orientation and maps the result onto the real
 * layout through one of eight 2x2 matrices: rotations and mirror images. The public placeSubtree
 * first stores the shape providers, the graph and a fresh child list in fields. It then converts
 * the requested direction into model space, lets the subclass place the subtree, finishes the
 * result and returns its shape. Directions 0 to 3 stand for north, east, south and west and become
 * unit Vectors, while -1 and -2 pass through unchanged. Matrix.multiply returns only the shared
 * instances in AVAILABLE, and RootAlignment strategies shift a parent subtree horizontally against
 * its already placed children.
 */
package y.layout.tree;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import y.base.DataMap;
import y.base.DataProvider;
import y.base.Edge;
import y.base.Node;
import y.geom.YPoint;
import y.layout.GraphLayout;
import y.layout.LayoutGraph;
import y.layout.NodeLayout;
import y.layout.PortConstraint;

public abstract class AbstractRotatableNodePlacer implements NodePlacer
{
	/**
	 * The spacing.
	 */
	protected double spacing = 20.0d;
	/**
	 * Set only while placeSubtree or determineChildConnectors runs, and the latter clears it in
	 * its finally block, so getSourcePointAbs and getPortConstraint work only during those calls.
	 */
	protected LayoutGraph graph;
	/**
	 * The modification matrix.
	 */
	protected final Matrix modificationMatrix;

	/**
	 * Both providers are assigned by the public placeSubtree, and their values are cast to
	 * GenericTreeLayouter.SubtreeShape by createRootNodeShape and createSubtreeShape.
	 */
	protected DataProvider subtreeShapeProvider;
	protected DataProvider nodeShapeProvider;

	/**
	 * The directly created subtrees.
	 */
	protected List createdChildren;

	protected AbstractRotatableNodePlacer(Matrix matrix)
	{
		modificationMatrix = matrix;
	}

	/**
	 * No processor by default, so no extra graph preparation or cleanup runs around this placer.
	 */
	public Processor createProcessor(GenericTreeLayouter layouter, LayoutGraph tree, Node root)
	{
		return null;
	}

	protected YPoint getSourcePointAbs(Edge edge)
	{
		// The real source point is mapped into model coordinates with the inverse matrix, so
		// subclasses can compute as if the tree were unrotated.
		return translatePoint(modificationMatrix, graph.getSourcePointAbs(edge));
	}

	SubtreeFactory.EdgeSubtree createEdgeSubtree(Edge e, Subtree next)
	{
		return new SubtreeFactory.EdgeSubtree(modificationMatrix, graph, e, next);
	}

	SubtreeFactory.NodeSubtree createNodeSubtree(Node node, Subtree next)
	{
		return new SubtreeFactory.NodeSubtree(createRootNodeShape(node), next);
	}

	protected abstract Subtree placeSubtree(Node v, byte direction);

	protected Subtree createRootNodeShape(Node v)
	{
		return new Subtree(modificationMatrix, (GenericTreeLayouter.SubtreeShape)nodeShapeProvider.get(v));
	}

	protected Subtree createSubtreeShape(Node element)
	{
		final Subtree subtree = new Subtree(modificationMatrix, (GenericTreeLayouter.SubtreeShape)subtreeShapeProvider.get(element));
		// Every child subtree fetched here is recorded, and the list is replaced with a new one at
		// the start of each public placeSubtree call.
		createdChildren.add(subtree);
		return subtree;
	}

	public void determineChildConnectors(Node root, DataMap connectorMap)
	{
		graph = (LayoutGraph)root.getGraph();
		try {
			for (Edge e = root.firstOutEdge(); e != null; e = e.nextOutEdge()) {
				final Node target = e.target();
				// The subclass answers in model directions, and each answer is turned into a real
				// one; with ROT90, a model NORTH (0) becomes real WEST (3).
				connectorMap.setInt(target, translateDirectionToReal(determineChildConnector(target)));
			}
		}
		finally {
			graph = null;
		}
	}

	protected PortConstraint getPortConstraint(Node child)
	{
		PortConstraint constraint;
		// Only the first incoming edge is read; a node without one gets an ANY constraint.
		final Edge edge = child.firstInEdge();
		if (edge == null) {
			constraint = PortConstraint.create(PortConstraint.ANY);
		} else {
			constraint = PortConstraint.getTPC(graph, edge);
			if (constraint == null) {
				constraint = PortConstraint.create(PortConstraint.ANY);
			}
		}
		return rotatePortConstraint(constraint);
	}

	/**
	 * Maps a real port side into model space through the inverse matrix and keeps the strength. A
	 * constraint on none of the four sides, such as ANY, is returned unchanged. With ROT90, a real
	 * EAST constraint becomes a model SOUTH one.
	 */
	private PortConstraint rotatePortConstraint(final PortConstraint constraint)
	{
		final Vector actual;
		if (constraint.isAtNorth()) {
			actual = Vector.NORTH;
		}
		else if (constraint.isAtEast()) {
			actual = Vector.EAST;
		}
		else if (constraint.isAtSouth()) {
			actual = Vector.SOUTH;
		}
		else if (constraint.isAtWest()) {
			actual = Vector.WEST;
		}
		else {
			return constraint;
		}

		final Vector rotated = actual.transform(modificationMatrix.inverse());
		// Vector does not override equals, so this is an identity test. It works because transform
		// builds its result through Vector.of, which hands back the shared unit instances
		// (compared with ==, so -0.0 matches 0.0).
		if (rotated.equals(Vector.NORTH)) {
			return PortConstraint.create(PortConstraint.NORTH, constraint.isStrong());
		}
		if (rotated.equals(Vector.EAST)) {
			return PortConstraint.create(PortConstraint.EAST, constraint.isStrong());
		}
		if (rotated.equals(Vector.SOUTH)) {
			return PortConstraint.create(PortConstraint.SOUTH, constraint.isStrong());
		}
		if (rotated.equals(Vector.WEST)) {
			return PortConstraint.create(PortConstraint.WEST, constraint.isStrong());
		}
		throw new RuntimeException("Should not reach... " + constraint);
	}


	/**
	 * Maps a model direction to a real one with the matrix itself; the inverse method below undoes
	 * it for 0 to 3, because each constant's inverse is paired in Matrix's static block. Any value
	 * outside -2..3 throws.
	 */
	protected byte translateDirectionToReal(byte d)
	{
		final Vector direction;
		switch (d) {
			case -2:
				return -2;
			case -1:
				return -1;
			case 0:
				direction = Vector.NORTH;
				break;
			case 1:
				direction = Vector.EAST;
				break;
			case 2:
				direction = Vector.SOUTH;
				break;
			case 3:
				direction = Vector.WEST;
				break;
			default:
				throw new IllegalArgumentException("Not implemented for " + d);
		}

		final Vector rotated = direction.transform(modificationMatrix);
		if (rotated.equals(Vector.NORTH)) {
			return 0;
		}
		if (rotated.equals(Vector.EAST)) {
			return 1;
		}
		if (rotated.equals(Vector.SOUTH)) {
			return 2;
		}
		if (rotated.equals(Vector.WEST)) {
			return 3;
		}
		throw new RuntimeException("Should not reach... " + d);
	}

	protected byte translateDirectionToModel(byte d)
	{
		final Vector direction;
		switch (d) {
			case -2:
				return -2;
			case -1:
				return -1;
			case 0:
				direction = Vector.NORTH;
				break;
			case 1:
				direction = Vector.EAST;
				break;
			case 2:
				direction = Vector.SOUTH;
				break;
			case 3:
				direction = Vector.WEST;
				break;
			default:
				throw new IllegalArgumentException("Not implemented for " + d);
		}

		// Example with ROT90, whose inverse is ROT270: real WEST (-1,0) transforms to (0,-1),
		// which is NORTH, so 3 becomes 0.
		final Vector rotated = direction.transform(modificationMatrix.inverse());
		if (rotated.equals(Vector.NORTH)) {
			return 0;
		}
		if (rotated.equals(Vector.EAST)) {
			return 1;
		}
		if (rotated.equals(Vector.SOUTH)) {
			return 2;
		}
		if (rotated.equals(Vector.WEST)) {
			return 3;
		}
		throw new RuntimeException("Should not reach... " + d);
	}

	protected abstract byte determineChildConnector(Node v);

	public GenericTreeLayouter.SubtreeShape placeSubtree(
			DataProvider nodeShapeProvider,
			DataProvider subtreeShapeProvider,
			LayoutGraph tree,
			Node root,
			byte targetDirection)
	{
		this.subtreeShapeProvider = subtreeShapeProvider;
		this.nodeShapeProvider = nodeShapeProvider;
		graph = tree;
		createdChildren = new ArrayList();
		final Subtree subtree = placeSubtree(root, translateDirectionToModel(targetDirection));
		subtree.finish();
		return subtree.getShape();
	}

	/**
	 * The modification matrix.
	 */
	public Matrix getModificationMatrix()
	{
		return modificationMatrix;
	}

	/**
	 * If m00 is 0, the matrix swaps axes (ROT90, ROT270 and the two mirrored rotations), so
	 * ChildOrder(true) is used and the sign of column 1 picks the direction. Otherwise the sign of
	 * column 0 picks it. For ROT180, column 0 is (-1,0), its sum is -1, so the direction is
	 * reversed.
	 */
	public Comparator createComparator()
	{
		final DefaultNodePlacer.ChildOrder comparator;
		if (modificationMatrix.get(0, 0) == 0) {
			comparator = new DefaultNodePlacer.ChildOrder(true);
			if (modificationMatrix.column(1).sum() < 0) {
				comparator.setDirection(-1);
			}
		}
		else {
			comparator = new DefaultNodePlacer.ChildOrder(false);
			if (modificationMatrix.column(0).sum() < 0) {
				comparator.setDirection(-1);
			}
		}

		return comparator;
	}

	/**
	 * Null in gives null out. The matrix must have an inverse, so it must be one of the eight
	 * constants. With ROT90, the point (10,20) becomes (-20,10).
	 */
	public static YPoint translatePoint(final Matrix matrix, YPoint yPoint)
	{
		if (yPoint == null) {
			return null;
		}

		final Vector vec = Vector.of(yPoint.getX(), yPoint.getY()).transform(matrix.inverse());
		return new YPoint(vec.get(0), vec.get(1));
	}

	public double getSpacing()
	{
		return spacing;
	}

	/**
	 * Sets the spacing between the direct children of a parent in the tree.
	 */
	public void setSpacing(double spacing)
	{
		this.spacing = spacing;
	}

	/**
	 * A vector of coordinates; the four unit directions and the zero vector are shared instances.
	 */
	static class Vector
	{
		static final Vector NORTH = new Vector(0.0d, -1.0d);
		static final Vector EAST = new Vector(1.0d, 0.0d);
		static final Vector SOUTH = new Vector(0.0d, 1.0d);
		static final Vector WEST = new Vector(-1.0d, 0.0d);
		static final Vector ZERO = new Vector(0.0d, 0.0d);

		private final double[] coords;
		/**
		 * NaN marks the sum as not yet computed; sum() fills it on first use.
		 */
		private double cachedSum = Double.NaN;

		private Vector(final double[] coords)
		{
			this.coords = coords;
		}

		private Vector(double x, double y)
		{
			this(new double[]{x, y});
		}

		double dot(Vector vec)
		{
			double result = 0.0d;
			// Iterates over this vector's length, so the argument needs at least as many
			// coordinates.
			for (int i = 0; i < coords.length; i++) {
				result += coords[i] * vec.get(i);
			}
			return result;
		}

		double get(int c)
		{
			return coords[c];
		}

		Vector transform(final Matrix matrix)
		{
			// Multiplies the row vector by the matrix, giving x' = v·column0 and y' = v·column1.
			// Under ROT90, EAST (1,0) becomes (0,-1), which is the shared NORTH instance.
			return Vector.of(dot(matrix.column(0)), dot(matrix.column(1)));
		}

		public boolean sameValues(final Object o)
		{
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;

			final Vector other = (Vector)o;

			// Arrays.equals compares doubles like Double.equals, so 0.0 and -0.0 differ here even
			// though Vector.of treats them as equal.
			return Arrays.equals(coords, other.coords);
		}

		public String toString()
		{
			final StringBuffer b = new StringBuffer();
			b.append("Vector:\n");
			for (int i = 0; i < coords.length; i++) {
				double d = coords[i];
				b.append(d).append(' ');
			}

			// Identity checks, so only the shared instances get a direction label.
			if (this == NORTH)
				b.append("\n NORTH");
			if (this == EAST)
				b.append("\n EAST");
			if (this == SOUTH)
				b.append("\n SOUTH");
			if (this == WEST)
				b.append("\n WEST");
			return b.toString();
		}

		Vector scale(double d)
		{
			final double[] nc = new double[coords.length];
			for (int i = 0; i < coords.length; i++) {
				nc[i] = coords[i] * d;
			}
			return Vector.of(nc);
		}

		double sum()
		{
			// A sum that is itself NaN is recomputed on every call, since it cannot be told apart
			// from the unset marker.
			if (Double.isNaN(cachedSum)) {
				cachedSum = 0.0d;
				for (int i = 0; i < coords.length; i++) {
					cachedSum += coords[i];
				}
			}
			return cachedSum;
		}

		/**
		 * Identity-based as well; it relies on unit vectors having been built through Vector.of.
		 */
		int directionIndex()
		{
			if (this == NORTH)
				return 0;
			if (this == EAST)
				return 1;
			if (this == SOUTH)
				return 2;
			if (this == WEST)
				return 3;
			throw new IllegalArgumentException("not a direction " + this);
		}

		static Vector fromDirectionIndex(int dir)
		{
			if (dir == 0)
				return NORTH;
			if (dir == 1)
				return EAST;
			if (dir == 2)
				return SOUTH;
			if (dir == 3)
				return WEST;

			throw new IllegalArgumentException("Invalid direction " + dir);
		}

		/**
		 * A two-element array goes through the canonicalizing of(x, y). Any other length is stored
		 * as given, not copied.
		 */
		static Vector of(double[] coords)
		{
			if (coords.length == 2)
				return of(coords[0], coords[1]);
			else
				return new Vector(coords);
		}

		static Vector of(double x, double y)
		{
			// ZERO and the four unit directions are checked with numeric ==, so results such as
			// (-0.0, -1.0) still resolve to NORTH.
			if (ZERO.coords[0] == x && ZERO.coords[1] == y)
				return ZERO;
			else if (NORTH.coords[0] == x && NORTH.coords[1] == y)
				return NORTH;
			else if (EAST.coords[0] == x && EAST.coords[1] == y)
				return EAST;
			else if (SOUTH.coords[0] == x && SOUTH.coords[1] == y)
				return SOUTH;
			else if (WEST.coords[0] == x && WEST.coords[1] == y)
				return WEST;
			return new Vector(x, y);
		}

		static Vector of(YPoint point)
		{
			return of(point.getX(), point.getY());
		}

	}

	/**
	 * A 2d transformation matrix.
	 *
	 * [a b]
	 * [c d]
	 */
	public static class Matrix
	{
		public static final Matrix DEFAULT = new Matrix(1, 0, 0, 1);
		// turn counter clockwise
		public static final Matrix ROT90 = new Matrix(0, -1, 1, 0);
		// turn counter clockwise
		public static final Matrix ROT180 = new Matrix(-1, 0, 0, -1);
		// turn counter clockwise
		public static final Matrix ROT270 = new Matrix(0, 1, -1, 0);
		public static final Matrix MIR_HOR = new Matrix(1, 0, 0, -1);
		public static final Matrix MIR_VERT = new Matrix(-1, 0, 0, 1);
		public static final Matrix MIR_HOR_ROT90 = new Matrix(0, -1, -1, 0);
		public static final Matrix MIR_VERT_ROT90 = new Matrix(0, 1, 1, 0);

		/**
		 * Holds exactly the eight constants; find searches only this list.
		 */
		public static final List AVAILABLE;

		static {
			final List l = new ArrayList(10);
			l.add(DEFAULT);
			l.add(ROT90);
			l.add(ROT180);
			l.add(ROT270);
			l.add(MIR_HOR);
			l.add(MIR_VERT);
			l.add(MIR_HOR_ROT90);
			l.add(MIR_VERT_ROT90);
			AVAILABLE = Collections.unmodifiableList(l);

			// ROT90 and ROT270 invert each other, and the other six are their own inverses. A
			// Matrix built with the package constructor outside this list keeps a null inverse.
			DEFAULT.inverse = DEFAULT;
			ROT90.inverse = ROT270;
			ROT270.inverse = ROT90;
			ROT180.inverse = ROT180;
			MIR_HOR.inverse = MIR_HOR;
			MIR_VERT.inverse = MIR_VERT;
			MIR_HOR_ROT90.inverse = MIR_HOR_ROT90;
			MIR_VERT_ROT90.inverse = MIR_VERT_ROT90;
		}

		private final double[][] values = new double[2][2];

		/**
		 * Precomputed once; column(i) is (values[0][i], values[1][i]), and row(i) is values[i].
		 */
		private Vector[] columns;
		private Vector[] rows;

		private Matrix inverse;

		private static Matrix find(double m00, double m01, double m10, double m11)
		{
			// Exact == comparison is enough, because every entry and every product of entries is
			// -1, 0 or 1.
			for (int i = 0; i < AVAILABLE.size(); i++) {
				final Matrix matrix = (Matrix)AVAILABLE.get(i);
				if (matrix.get(0, 0) == m00 && matrix.get(1, 0) == m10
						&& matrix.get(0, 1) == m01 && matrix.get(1, 1) == m11) {
					return matrix;
				}
			}
			throw new IllegalArgumentException("No matrix found for the values " + m00 + " " + m01 + " " + m10 + " " + m11);
		}

		Matrix(double m00, double m01, double m10, double m11)
		{
			values[0][0] = m00;
			values[0][1] = m01;
			values[1][0] = m10;
			values[1][1] = m11;

			columns = new Vector[]{
				Vector.of(new double[]{values[0][0], values[1][0]}),
				Vector.of(new double[]{values[0][1], values[1][1]}),
			};
			rows = new Vector[]{
				Vector.of(values[0]), Vector.of(values[1])
			};
		}

		double get(int row, int col)
		{
			return values[row][col];
		}

		Vector row(int number)
		{
			return rows[number];
		}

		Vector column(int number)
		{
			return columns[number];
		}

		/**
		 * Ordinary matrix product this × other. ROT90 × ROT90 gives [-1 0; 0 -1], which is
		 * returned as the ROT180 instance. The eight constants are all 2x2 signed permutation
		 * matrices, so any product of two of them is found again.
		 */
		public Matrix multiply(Matrix other)
		{
			final double m00 = this.row(0).dot(other.column(0));
			final double m01 = this.row(0).dot(other.column(1));
			final double m10 = this.row(1).dot(other.column(0));
			final double m11 = this.row(1).dot(other.column(1));
			return find(m00, m01, m10, m11);
		}

		public String toString()
		{
			final StringBuffer b = new StringBuffer();
			b.append("Matrix:\n");
			for (int i = 0; i < values.length; i++) {
				final double[] row = values[i];
				b.append(i).append(": ");
				for (int col = 0; col < row.length; col++) {
					b.append(row[col]);
					b.append(' ');
				}
				b.append('\n');
			}
			return b.toString();
		}

		/**
		 * Null for any matrix not among the eight constants, since only the static block sets it.
		 */
		Matrix inverse()
		{
			return inverse;
		}


		public boolean equalValues(Matrix matrix)
		{
			return this.rows[0].sameValues(matrix.rows[0]) && this.rows[1].sameValues(matrix.rows[1]);
		}
	}

	/**
	 * Enumeration of possible horizontal alignments of the parent node over
	 * its direct children.
	 */
	public static abstract class RootAlignment
	{
		/**
		 * The parent node has the same horizontal center as the whole subtree.
		 */
		public static final RootAlignment CENTER = new RootAlignment()
		{
			protected void placeParentHorizontal(Subtree subtree, List placed, Rectangle2D pbounds, double spacing)
			{
				// Aligns the root's center with the center of the children's bounds; with a
				// children center of 50 and a root center of 20, the subtree moves by 30.
				subtree.moveHorizontally(-subtree.getRootBounds().getCenterX() + pbounds.getCenterX());
			}
		};

		/**
		 * The parent is placed over the median of the horizontal position of the directly
		 * connected children.
		 */
		public static final RootAlignment MEDIAN = new RootAlignment()
		{
			protected void placeParentHorizontal(Subtree subtree, List placed, Rectangle2D pbounds, double spacing)
			{
				final Node root = subtree.getShape().getRoot();
				final GraphLayout graph = (GraphLayout)root.getGraph();
				final double pos;
				// Needs at least one placed child; with none, index -1 or 0 is read from an empty
				// list. With four children, the root centers at indexes 1 and 2 are averaged; with
				// three, index 1 is used.
				if (placed.size() % 2 == 0) {
					final Subtree right = (Subtree)placed.get(placed.size() / 2);
					final Subtree left = (Subtree)placed.get(placed.size() / 2 - 1);
					pos = (right.getRootCenterX() + left.getRootCenterX()) / 2.0d;
				}
				else {
					final Subtree center = (Subtree)placed.get(placed.size() / 2);
					pos = center.getRootCenterX();
				}

				final NodeLayout nl = graph.getNodeLayout(root);
				// The root's current center is read from its node layout through a PortContext
				// built with the inverse matrix, then the subtree is shifted so that center lands
				// on the median.
				PortContext ownerBounds = new PortContext(subtree.getModificationMatrix().inverse(), nl);
				final double rootXCenter = ownerBounds.getCenterX();

				subtree.moveHorizontally(-rootXCenter + pos);
			}
		};

		/**
		 * The parent node is placed before the leading edge of this subtree.
		 */
		public static final RootAlignment LEADING = new RootAlignment()
		{
			protected void placeParentHorizontal(Subtree subtree, List placed, Rectangle2D pbounds, double spacing)
			{
				// Leaves the root width plus spacing to the left of the children: with children
				// from x=100, root width 30 and spacing 20, the subtree's min x becomes 50.
				subtree.moveHorizontally(-subtree.getMinX() + pbounds.getMinX() - subtree.getRootBounds().getWidth() - spacing);
			}
		};

		/**
		 * The parent node is placed after the trailing edge of the subtree.
		 */
		public static final RootAlignment TRAILING = new RootAlignment()
		{
			protected void placeParentHorizontal(Subtree subtree, List placed, Rectangle2D pbounds, double spacing)
			{
				// The subtree starts one spacing to the right of the children's right edge.
				subtree.moveHorizontally(-subtree.getMinX() + (pbounds.getMaxX() + spacing));
			}
		};

		/**
		 * The parent node shares the left side of the bounding box of subtree.
		 */
		public static final RootAlignment LEFT = new RootAlignment()
		{
			protected void placeParentHorizontal(Subtree subtree, List placed, Rectangle2D pbounds, double spacing)
			{
				subtree.moveHorizontally(-subtree.getMinX() + pbounds.getMinX());
			}
		};

		/**
		 * The parent node shares the right side of the bounding box of subtree.
		 */
		public static final RootAlignment RIGHT = new RootAlignment()
		{
			protected void placeParentHorizontal(Subtree subtree, List placed, Rectangle2D pbounds, double spacing)
			{
				// Uses the root's width, not the subtree's, so the root's right side meets the
				// children's right edge.
				subtree.moveHorizontally(-subtree.getMinX() + pbounds.getMaxX() - subtree.getRootBounds().getWidth());
			}
		};

		/**
		 * The node is placed horizontal centered over its children, so that it is horizontally
		 * centered above the bounds of all directly placed children.
		 */
		public static final RootAlignment CENTER_OVER_CHILDREN = new RootAlignment()
		{
			protected void placeParentHorizontal(Subtree subtree, List placed, Rectangle2D pbounds, double spacing)
			{
				final Matrix model = subtree.getModificationMatrix();
				final Node root = subtree.getShape().getRoot();
				final GraphLayout graph = (GraphLayout)root.getGraph();

				// With no outgoing edges, the bounds stay at their start values, the midpoint
				// computes to 0, and the subtree is centered on x=0.
				double minHorizontal = Double.MAX_VALUE;
				double maxHorizontal = -Double.MAX_VALUE;

				for (Edge edge = root.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
					final Node node = edge.target();
					final NodeLayout nl = graph.getNodeLayout(node);
					// Reads the inverse field directly; for the eight constants this is the same
					// as calling inverse().
					final PortContext ownerBounds = new PortContext(model.inverse, nl);
					double x = ownerBounds.getX();
					double w = ownerBounds.getWidth();
					if (x < minHorizontal) {
						minHorizontal = x;
					}
					if (x + w > maxHorizontal) {
						maxHorizontal = x + w;
					}
				}

				// Example: children spanning 0 to 40 and 60 to 100 give a midpoint of 50; a
				// subtree width of 20 puts its min x at 40.
				final double horizontal = (minHorizontal + maxHorizontal)/2.0d - subtree.getWidth() / 2.0d;
				subtree.moveHorizontally(-subtree.getMinX() + horizontal);
			}
		};

		public static final RootAlignment[] ALL = {
			CENTER, CENTER_OVER_CHILDREN, LEADING, LEFT, RIGHT, TRAILING, MEDIAN,
		};

		/**
		 * Position the parent node of subtree horizontal
		 * @param subtree
		 * @param children
		 * @param spacing
		 */
		final void place(final Subtree subtree, final Subtree[] children, double spacing)
		{
			place(subtree, Arrays.asList(children), spacing);
		}

		/**
		 * Position the parent node of subtree horizontal
		 * @param subtree
		 * @param children
		 * @param spacing
		 */
		final void place(final Subtree subtree, final List children, double spacing)
		{
			// The bounds are computed once from all children, then the alignment-specific move is
			// applied.
			final Rectangle2D pbounds = getBounds(children);
			placeParentHorizontal(subtree, children, pbounds, spacing);
		}

		/**
		 * Template method.
		 */
		protected abstract void placeParentHorizontal(final Subtree subtree, final List placed, Rectangle2D pbounds, double spacing);

		/**
		 * Computes the bounds of all children subtrees not including their parent
		 */
		protected static Rectangle2D getBounds(final List children)
		{
			// x and y start at MAX_VALUE so the first child replaces them. For an empty list they
			// stay there, and width and height overflow to negative infinity.
			final Rectangle2D.Double pbounds = new Rectangle2D.Double(
					Double.MAX_VALUE, Double.MAX_VALUE, 0.0d, 0.0d);
			double maxX = -Double.MAX_VALUE;
			double maxY = -Double.MAX_VALUE;
			for (Iterator subtreeIter = children.iterator(); subtreeIter.hasNext();) {
				final Subtree o = (Subtree)subtreeIter.next();
				final double minX = o.getMinX();
				if (minX < pbounds.x) {
					pbounds.x = minX;
				}
				final double minY = o.getMinY();
				if (minY < pbounds.y) {
					pbounds.y = minY;
				}
				final double subtreeMaxX = o.getMaxX();
				if (subtreeMaxX > maxX) {
					maxX = subtreeMaxX;
				}
				final double subtreeMaxY = o.getMaxY();
				if (subtreeMaxY > maxY) {
					maxY = subtreeMaxY;
				}
			}
			pbounds.width = maxX - pbounds.x;
			pbounds.height = maxY - pbounds.y;
			return pbounds;
		}
	}
}
