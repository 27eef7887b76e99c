package y.layout.tree;

import java.awt.geom.Rectangle2D;

import y.base.Edge;
import y.base.Node;
import y.geom.YPoint;
import y.layout.EdgeLayout;
import y.layout.LayoutTool;

/**
 * Places the children of an inner node in rows, approaching the specified
 * target aspect ratio.
 * @see LayoutTool#arrangeRectangleRows(java.awt.geom.Rectangle2D[],
 *      java.awt.geom.Rectangle2D, double, byte)
 */
public class ARNodePlacer extends AbstractNodePlacer{
  /** Fill the horizontal space of the row flush to the left border. */
	public static final byte FILL_STYLE_LEADING = 	1;
  /** Fill the horizontal space of the row flush to the right border. */
	public static final byte FILL_STYLE_TRAILING = 2;
  /** Fill the horizontal space of the row by stretching the width of the subtrees. */
	public static final byte FILL_STYLE_JUSTIFY = 3;
  /** Center the rows within the horizontal space. */
	public static final byte FILL_STYLE_CENTERED = 4;
	private boolean horizontal = false;
	private double horizontalDistance = 40;
	private double verticalDistance = 40;
	private double aspectRatio;
	private byte fillStyle;

	/**
	 * Creates a new instance of ARNodePlacer.
	 */
	public ARNodePlacer() {
		this(false, 1.0, FILL_STYLE_LEADING, 40,40);
	}
	
	/**
	 * Creates a new instance of ARNodePlacer.
	 * @param horizontal 	indicates to place children as in a horizontal tree
	 * @param aspectRatio 	the aspect ratio to approach
	 * @param fillStyle 		the fill style to use for children placement
   * @param horizontalDistance the horizontal space between two levels
   * @param verticalDistance   the vertical space between two nodes in a layer
	 * @see LayoutTool#arrangeRectangleRows(java.awt.geom.Rectangle2D[],
	 *      java.awt.geom.Rectangle2D, double, byte)
	 */
	public ARNodePlacer(final boolean horizontal,
			final double aspectRatio,
			final byte fillStyle, final double horizontalDistance, final double verticalDistance) {
		this.horizontal = horizontal;
    this.horizontalDistance = horizontalDistance; 
    this.verticalDistance = verticalDistance;
		setAspectRatio(aspectRatio);
		setFillStyle(fillStyle);
	}

	/**
	 * Implementation for the abstract template method, returns the root's
	 * connector location
	 */
	protected byte determineChildConnector(final Node root) {
		return (horizontal) ? (byte) 0 : (byte) 3;
	}

	/**
	 * Places the subtree of the specified parent node using the specified child
	 * connector location. Utilizes the abstract template method
	 * <code>getNodeShape()</code> to access an area representation of nodes
	 * to be placed. Utilizes the abstract template method
	 * <code>getSubtreeShape()</code> to access an area representation of
	 * already placed subtrees to consider.
	 * 
	 * @param parent   the parent of nodes to be placed
	 * @param connector the side of an edge's end located at the parent to be
	 *            considered
	 * @return an area representation of the current subtree
	 */
	protected GenericTreeLayouter.SubtreeShape placeSubtree(final Node parent, final byte connector) {
		final double borderH = horizontalDistance * 0.5 ;
    final double borderV = verticalDistance * 0.5;
		GenericTreeLayouter.SubtreeShape parentShape;
		GenericTreeLayouter.SubtreeShape childShape;
		Edge edge;
		YPoint targetPoint;
		graph.getNodeLayout(parent);
		if (parent.outDegree() == 0) {
			parentShape = getNodeShape(parent);
		} else {
			EdgeLayout edgeLayout;
			final Rectangle2D.Double[] recs;
			int i;
			parentShape = getNodeShape(parent);
			recs = new Rectangle2D.Double[parent.outDegree()];
			final Rectangle2D.Double sbbox = new Rectangle2D.Double();
			i = 0;
			edge = parent.firstOutEdge();
			while (edge != null) {
				childShape = getSubtreeShape(edge.target());
				edgeLayout = graph.getEdgeLayout(edge);
				edgeLayout.clearPoints();
				final Rectangle2D childRect = childShape.getBounds();
        final Rectangle2D.Double expRect;
        if (horizontal)
          expRect = new Rectangle2D.Double(0, 0, childRect.getWidth() + horizontalDistance, childRect.getHeight() + verticalDistance);
        else
          expRect = new Rectangle2D.Double(0, 0, childRect.getHeight() + verticalDistance, childRect.getWidth() + horizontalDistance);

        recs[i++] = expRect;
				edge = edge.nextOutEdge();
			}
			// place children
			if (horizontal) {
        LayoutTool.arrangeRectangleRows(recs, sbbox, aspectRatio,
						fillStyle);
			} else {
        LayoutTool.arrangeRectangleRows(recs, sbbox, 1/aspectRatio,
						fillStyle);
			}
      
			// align to outer border
			if (horizontal) {
				parentShape.move(-parentShape.getMaxX() + sbbox.getX() - borderH,
						-parentShape.getMaxY() + sbbox.getY() -borderV );
			} else{
				parentShape.move(-parentShape.getMaxX() + sbbox.getY() -borderH,
						-parentShape.getMaxY() + sbbox.getX() - borderV);
			}

			i = 0;
			edge = parent.firstOutEdge();
			while (edge != null) {
				childShape = getSubtreeShape(edge.target());
				final Rectangle2D.Double rect = recs[i++];
				// align child shape to subtreeboxes
				if (horizontal) {
					childShape.move(-childShape.getMinX() + rect.x + borderH,
							-childShape.getMinY() + rect.y + borderV);
				} else {
					childShape.move(-childShape.getMinX() + rect.y + borderH,
							-childShape.getMinY() + rect.x + borderV);
				}
				// port constraints
				edgeLayout = graph.getEdgeLayout(edge);
				edgeLayout.clearPoints();
				// sourcePort
				if (horizontal) {
					edgeLayout.addPoint(graph.getSourcePointAbs(edge).x,
							rect.y
					);
					edgeLayout.addPoint(childShape.getConnectorX(), rect.y
					);
				} else {
					edgeLayout.addPoint(rect.y, graph
							.getSourcePointAbs(edge).y);
					edgeLayout.addPoint(rect.y, childShape
									.getConnectorY());
				}

				// targetPort
				childShape.appendTargetPoints(edgeLayout);
				childShape.addEdgeSegments(graph, edge);
				// merge childshape to parentshape
				parentShape.mergeWith(childShape);
				edge = edge.nextOutEdge();
			}
		}
		// add parent edge
		if (parent.inDegree() > 0) {
			targetPoint = graph.getTargetPointAbs(parent.firstInEdge());
			switch (connector) {
				case 1:
					parentShape.addTargetPoint(targetPoint.x,
							parentShape.getMinY() - borderV);
					parentShape.updateConnectorShape();
					break;
				case 2:
					parentShape.addTargetPoint(parentShape.getMinX() - borderH,
							targetPoint.y);
					parentShape.updateConnectorShape();
					break;
			}
		}
		return parentShape;
	}

	/**
	 * Returns <code>true</code> if the tree should be layouted horizontally,
	 * <code>false</code> otherwise.
	 */
	public boolean isHorizontal() {
		return horizontal;
	}

	/**
	 * Sets whether the tree should be layouted horizontally or not.
	 */
	public void setHorizontal(boolean horizontal) {
		this.horizontal = horizontal;
	}
  
  /**
   * Gets the vertical border between two nodes in a layer without edges touching each other.
   *
   */
  public double getVerticalDistance() {
    return verticalDistance;
  }
  
  
  /**
   * Sets the vertical border between two nodes in a layer without edges touching each other.
   *
   */
  public void setVerticalDistance(double verticalDistance) {
    this.verticalDistance = verticalDistance;
  }
  
  /**
   * Gets the horizontal border between layers without edges touching each other.
   *
   */
  public double getHorizontalDistance() {
    return horizontalDistance;
  }
  
  /**
   * Sets the horizontal border between layers without edges touching each other.
   *
   */
  public void setHorizontalDistance(double horizontalDistance) {
    this.horizontalDistance = horizontalDistance;
  }
  
	/**
	 * Returns the aspectRatio.
	 */
	public double getAspectRatio() {
		return aspectRatio;
	}

	/**
	 * Sets a new aspect ratio.
	 * 
   * @throws IllegalArgumentException if the aspect ratio is <= 0.0.
	 */
	public void setAspectRatio(double v) {
    if(v <= 0){
      throw new IllegalArgumentException();
    }
		this.aspectRatio = v;
	}
  

	/**
	 * Returns the fillStyle.
	 */
	public byte getFillStyle() {
		return fillStyle;
	}

	/**
	 * Sets a new fill style.
	 */
	public void setFillStyle(byte v) {
		this.fillStyle = v;
	}
}
