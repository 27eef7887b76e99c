package y.view;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import y.base.Edge;
import y.base.Node;

/** Class for the interactive creation of child nodes and edges in a <tt>Graph2D</tt>.
 *
 * The user starts an edge by pressing the left mouse button on a source node.
 * While moving the mouse, the end of the edge follows the mouse; bendpoints
 * can be created by <code>SHIFT</code> releases of the left mouse button.
 * When the user releases the left mouse button, a new child node is created
 * at that location and connected to the source node.<br><br>
 *
 * The last bendpoint can be removed by releasing the right mouse button; if there
 * are no bendpoints left, the creation is cancelled. The creation can also be
 * cancelled by hitting the cancel key, <code>ESCAPE</code> by default.
 */
public class CreateChildEdgeMode extends ViewMode {
  private Node sourceNode;
  private boolean readyToStart = true;
  private boolean edgeInProgress = false;
  private boolean bendCreationAllowed = true;
  private boolean leftButtonDown = false;
  private KeyListener cancelKeyListener;
  private int cancelKeyCode = KeyEvent.VK_ESCAPE;
  private DummyEdgeGraph dummyGraph;
  private Node dummyTargetNode;
  private Node dummySourceNode;
  private Edge dummyEdge;
  private boolean active = false;

  /**
   * Creates an instance of this class.
   */
  public CreateChildEdgeMode() {
    dummyGraph = new DummyEdgeGraph();
  }

  /**
   * Creates an instance of this class which displays all apparent
   * interaction at the specified <tt>view</tt>.
   */
  public CreateChildEdgeMode(ViewContainer vc) {
		super(vc);
    dummyGraph = new DummyEdgeGraph();
  }

  /**
   * Makes this mode ready to start a new edge creation.
   */
  public void init() {
    this.readyToStart = true;
  }

  /**
   * Sets whether or not manually created bendpoints should be permitted.
   * @param b <code>true</code> if manually created bendpoints are permitted;
   * <code>false</code> otherwise.
   */
  public void allowBendCreation(boolean b) {
    this.bendCreationAllowed = b;
  }

  /**
   * Returns whether or not manually created bendpoints are permitted.
   * @return <code>true</code> if manually created bendpoints are permitted;
   * <code>false</code> otherwise.
   */
  public boolean doAllowBendCreation() {
    return bendCreationAllowed;
  }

  /**
   * Propagates the mouse event to {@link #startEdgeCreation(double, double, boolean)}.
   */
  public void mousePressedLeft(double x, double y) {
    leftButtonDown = true;
    startEdgeCreation(x, y, false);
  }

  /**
   * Propagates the mouse event to {@link #startEdgeCreation(double, double, boolean)}.
   */
  public void mouseShiftPressedLeft(double x, double y) {
    leftButtonDown = true;
    startEdgeCreation(x, y, true);
  }
/**
   * Tries to start an edge creation process at the node hit at (x, y).
   * If shiftPressed is true, the source port of the edge is placed
   * at the grid point of (x, y).
   */
  void startEdgeCreation(double x, double y, boolean shiftPressed) {
    if (readyToStart) {
      Graph2D graph2D = getGraph2D();
      sourceNode = getHitInfo(x, y).getHitNode();
      if (sourceNode == null) {
        return;
      } else if (!acceptSourceNode(sourceNode, x, y)) {
        sourceNodeDeclined(sourceNode, x, y);
        return;
      }

      if (cancelKeyListener == null && cancelKeyCode >= 0) {
        cancelKeyListener = new KeyListener() {
          public void keyTyped(KeyEvent e) {;}
          public void keyPressed(KeyEvent e) {;}
          public void keyReleased(KeyEvent e) {
            if (!leftButtonDown && active &&e.getKeyCode() == cancelKeyCode) {
              cancelEdgeCreation();
            }
            if (!active) {
              view.removeKeyListener(this);
              cancelKeyListener = null;
            }
          }
        };
        view.getCanvasComponent().addKeyListener(cancelKeyListener);
      }
      dummyGraph.clear();
      view.addDrawable(dummyGraph);

      setEditing(true);

      dummySourceNode = dummyGraph.createNode(createDummySourceNodeRealizer(graph2D.getRealizer(sourceNode)));
      dummyTargetNode = dummyGraph.createNode(createDummyTargetNodeRealizer(x, y));
      dummyEdge = dummyGraph.createEdge(dummySourceNode, dummyTargetNode, createDummyEdgeRealizer());

      edgeInProgress = true;

      graph2D.setLayerAll((byte) 1);
      view.setDrawingMode(Graph2DView.BUFFERED_GRAPH);
      readyToStart = false;

      active = true;

      if (shiftPressed) {
        NodeRealizer dummySourceRealizer = dummyGraph.getRealizer(dummySourceNode);
        double offsetX = getGridX(x) - dummySourceRealizer.getCenterX();
        double offsetY = getGridY(y) - dummySourceRealizer.getCenterY();
        dummyGraph.getRealizer(dummyEdge).getSourcePort().
            setOffsets(offsetX, offsetY);
      }
    }
  }

  /**
   * Creates a {@link NodeRealizer} instance that will be used for the
   * child node that will be the target of the new edge.
   * This implementation uses a copy of the {@link NodeRealizer} instance returned by
   * <code>Graph2D.getDefaultNodeRealizer()</code>, labeled with the node count plus one.
   */
  protected NodeRealizer createChildNodeRealizer() {
    NodeRealizer r;
    r = getGraph2D().getDefaultNodeRealizer().createCopy();
    r.setLabelText(Integer.toString(getGraph2D().N()+1));
    return r;
  }

  /**
   * Creates an {@link EdgeRealizer} instance that will be used during the
   * edge creation to temporarily represent the edge.
   * This implementation uses a copy of the {@link EdgeRealizer} instance returned by
   * <code>Graph2D.getDefaultEdgeRealizer()</code>.
   */
  protected EdgeRealizer createDummyEdgeRealizer() {
    return getGraph2D().getDefaultEdgeRealizer().createCopy();
  }
  /**
   * Returns the edge realizer used during the
   * edge creation to temporarily represent the edge.
   * This method should only be called between startEdgeCreation() and
   * finishEdgeCreation(). An {@link IllegalStateException} will
   * be thrown otherwise.
   */
  protected EdgeRealizer getDummyEdgeRealizer() {
    if (dummyGraph != null && dummyGraph.E() >= 1) {
      return dummyGraph.getRealizer(dummyEdge);
    }
    throw new IllegalStateException("EdgeRealizer not yet created!");
  }
  /**
   * Creates a {@link NodeRealizer} instance that will be used during the
   * edge creation to temporarily represent the source node of the edge.
   * This implementation uses a copy of the <code>realizer</code>
   * argument to create the {@link NodeRealizer} instance for the dummy source node.
   */
  protected NodeRealizer createDummySourceNodeRealizer(NodeRealizer realizer) {
    return realizer.createCopy();
  }

  /**
   * Creates a {@link NodeRealizer} instance that will be used during the
   * edge creation to temporarily represent the target node of the edge.
   * Its position is updated while moving the mouse after an edge
   * creation has started.
   * This implementation uses a {@link ShapeNodeRealizer} instance
   * with a size of (0,0) located at (<code>x</code>, <code>y</code>).
   */
  protected NodeRealizer createDummyTargetNodeRealizer(double x, double y) {
    ShapeNodeRealizer r = new ShapeNodeRealizer();
    r.setSize(0,0);
    r.setCenter(x, y);
    r.setShapeType(ShapeNodeRealizer.RECT);
    return r;
  }

  /**
   * Returns the node realizer used during the
   * edge creation to temporarily represent the target of the edge.
   * This method should only be called between startEdgeCreation() and
   * finishEdgeCreation(). An {@link IllegalStateException} will
   * be thrown otherwise.
   */
  protected NodeRealizer getDummyTargetNodeRealizer() {
    if (dummyGraph != null && dummyGraph.E() >= 1) {
      return dummyGraph.getRealizer(dummyEdge.target());
    }
    throw new IllegalStateException("Edge not yet created!");
  }

  /**
   * Returns the node realizer used during the
   * edge creation to temporarily represent the source of the edge.
   * This method should only be called between startEdgeCreation() and
   * finishEdgeCreation(). An {@link IllegalStateException} will
   * be thrown otherwise.
   */
  protected NodeRealizer getDummySourceNodeRealizer() {
    if (dummyGraph != null && dummyGraph.E() >= 1) {
      return dummyGraph.getRealizer(dummyEdge.source());
    }
    throw new IllegalStateException("Edge not yet created!");
  }

  /**
   * Handles deletion of the last bend.
   * If the edge has no bendpoint left to delete,
   * <code>cancelEdgeCreation()</code> is called.
   */
  public void mouseReleasedRight(double x, double y) {
    leftButtonDown = false;
    if (!active) return;
    Graph2D graph2D = getGraph2D();
    EdgeRealizer edgeRealizer = dummyGraph.getRealizer(dummyEdge);
    int bendCount = edgeRealizer.bendCount();
    // only delete bends if this edge actually has bends:
    if (bendCount > edgeRealizer.getMinBendCount()) {
      // delete last bendpoint
      edgeRealizer.removeBend(edgeRealizer.getBend(bendCount - 1));
      view.updateView();
    } else { // last bend reached, cancel this edge
      cancelEdgeCreation();
      setEditing(false);
      graph2D.updateViews();
      reactivateParent();
    }
  }

  public void mouseShiftReleasedLeft(double x, double y) {
    leftButtonDown = false;
    finishEdgeCreation(x, y, true);
  }

  /**
   * Passes the mouse event on to {@link #finishEdgeCreation(double, double, boolean)}.
   */
  public void mouseReleasedLeft(final double x, final double y) {
    leftButtonDown = false;
    finishEdgeCreation(x, y, false);
  }



  /**
   * Finishes the edge creation if not shift pressed.
   * If bendpoints shall be allowed and shiftPressed is true,
   * this is equivalent to manually establishing a bendpoint.
   */
  void finishEdgeCreation(final double x, final double y, boolean shiftPressed) {
    if (!active)return;
    double gridx = getGridX(x);
    double gridy = getGridY(y);
    Graph2D graph2D = getGraph2D();

    EdgeRealizer edgeRealizer = dummyGraph.getRealizer(dummyEdge);

    NodeRealizer r = createChildNodeRealizer();
    if (!shiftPressed || !acceptBend(sourceNode, x, y)) {
      r.setCenter(gridx, gridy);

      Node n = graph2D.createNode(r);
      childCreated(n);
      Edge e = graph2D.createEdge(sourceNode, n, edgeRealizer);

      graph2D.setLayerAll((byte) 0);
      view.setDrawingMode(0);
      view.removeDrawable(dummyGraph);

      edgeCreated(e);
      setEditing(false);
      graph2D.updateViews();
      reactivateParent();
    } else {
      if (bendCreationAllowed) {
        edgeRealizer.appendBend(gridx, gridy);
      }
    }
  }

  protected boolean acceptBend(Node n, double x, double y) {
    return bendCreationAllowed;
  }

  /**
   * Mouse move.
   * Updates the edge realizer with the new dragged point
   */
  public void mouseDraggedLeft(double x, double y) {
    if (!active)return;
    double gridx = getGridX(x);
    double gridy = getGridY(y);

    dummyGraph.getRealizer(dummyTargetNode).setCenter(gridx, gridy);

    edgeMoved(gridx, gridy);

    view.updateView();
  }

  /**
     * Mouse move.
     * Updates the edge realizer with the new dragged point
     */
    public void mouseMoved(double x, double y) {
      mouseDraggedLeft(x, y);
    }

  public void reactivateParent() {
    if (cancelKeyListener != null) {
      view.getCanvasComponent().removeKeyListener(cancelKeyListener);
      cancelKeyListener = null;
    }

    active = false;
    readyToStart = true;
    super.reactivateParent();
  }

  /**
   * Indicates that the end of the edge has been moved to the given grid coordinates.
   */
  protected void edgeMoved(double x, double y) {
  }

  /**
   * Indicates that an edge has just been created.
   * That edge created can be registered with a custom data structure.
   */
  protected void edgeCreated(Edge e) {
  }

  /**
   * Indicates that an child node has just been created.
   * That node created can be registered with a custom data structure.
   */
  protected void childCreated(Node n) {
  }

  /**
   * Cancels the edge creation process.
   */
  protected void cancelEdgeCreation() {
    dummyGraph.clear();
    edgeInProgress = false;

    if (cancelKeyListener != null) {
      view.getCanvasComponent().removeKeyListener(cancelKeyListener);
      cancelKeyListener = null;
    }

    getGraph2D().setLayerAll((byte) 0);
    view.setDrawingMode(0);
    view.removeDrawable(dummyGraph);
    view.updateView();
    setEditing(false);
    reactivateParent();
  }

  /**
   * Indicates whether or not the source node is acceptable.
   * If this method returns <code>false</code>, the
   * <code>sourceNodeDeclined()</code> method will be called.
   */
  protected boolean acceptSourceNode(Node n, double x, double y) {
    return true;
  }

  /**
   * Indicates that the source node has been declined by
   * <code>acceptSourceNode()</code>.
   */
  protected void sourceNodeDeclined(Node n, double x, double y) {
  }

  /**
   * Gets the keyCode to use for cancellation of the edge creation
   * process.
   * Default is <code>KeyEvent.VK_ESCAPE</code>.
   */
  public int getCancelKeyCode() {
    return cancelKeyCode;
  }

  /**
   * Sets the keyCode to use for cancellation of the edge creation
   * process.
   * Default is <code>KeyEvent.VK_ESCAPE</code>.
   */
  public void setCancelKeyCode(int keyCode) {
    this.cancelKeyCode = keyCode;
  }

  /**
   * Cancels the creation of the current edge, if an edge is being created.
   */
  public void cancelEditing() throws UnsupportedOperationException {
    if (isEditing()) {
      cancelEdgeCreation();
    }
  }

  /**
   * Graph holding the dummy edge that is drawn while an edge is created.
   */
  static class DummyEdgeGraph extends Graph2D implements Drawable {
    public void paint(Graphics2D g){
      getRealizer(firstEdge()).paint(g);
    }
    public Rectangle getBounds() {
      return getBoundingBox();
    }
  }
}
