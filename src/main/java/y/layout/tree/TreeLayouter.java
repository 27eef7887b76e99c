package y.layout.tree;

import java.util.Comparator;

import y.algo.Trees;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.WrongGraphStructure;
import y.layout.CanonicMultiStageLayouter;
import y.layout.LayoutGraph;
import y.layout.tree.AbstractRotatableNodePlacer.Matrix;

/**
 * Layout algorithm for graphs that are trees.
 */
public class TreeLayouter extends CanonicMultiStageLayouter
{
  /**
   * Style of glue port constraint model that assumes no port constraints,
   * which means that every edge is glued to the center of the incident node.
   */
  public final static int NODE_CENTER_PORTS = 0;

  /**
   * Style of glue port constraint model that every edge is glued to the
   * center of the node border, no matter how many edges go from and to the
   * node.
   */
  public final static int BORDER_CENTER_PORTS = 1;

  /**
   * Style of port assignment that distributes the outgoing edges
   * along the node border.
   */
  public final static int BORDER_DISTRIBUTED_PORTS = 2;

  /**
   * Style of plain layout.
   */
  public final static int PLAIN_STYLE = 0;

  /**
   * Style of orthogonal layout.
   */
  public final static int ORTHOGONAL_STYLE = 1;

  /**
   * Initial fraction of the available layer space to be used by the edge routing
   * between two layers. See {@link #setBusAlignment(double)}
   */
  static final double defaultBusAlignment = 0.3d;
  /**
   * Initial alignment of the nodes in a layer.
   * See {@link #setVerticalAlignment(double)}.
   */
  static final double defaultVerticalAlignment = 0.5d;

  /**
   * Creates a new instance of <code>TreeLayouter</code>.
   */
  public TreeLayouter()
  {}


  public boolean canLayoutCore(LayoutGraph graph)
  {
    return (Trees.isTree(graph));
  }


  public void doLayoutCore(LayoutGraph graph)
  {
    if (!canLayoutCore(graph))
      throw new WrongGraphStructure("Graph is not a tree");

    if (hasCustomSettings())
    {
      doLayoutLayered(graph);
    }
    else
    {
      doLayoutBasic(graph);
    }    
  }

  private boolean hasCustomSettings()
  {
    return modificationMatrix != Matrix.DEFAULT
            || integratedNodeLabeling
            || integratedEdgeLabeling
            || verticalAlignment != defaultVerticalAlignment
            || (layoutStyle == ORTHOGONAL_STYLE && busAlignment != defaultBusAlignment);
  }

  private void doLayoutBasic(final LayoutGraph graph)
  {
    BasicTreeLayouter btl = new BasicTreeLayouter();
    btl.setComparator(getComparator());
    btl.setLayoutStyle(getLayoutStyle());
    btl.setMinimalLayerDistance(getMinimalLayerDistance());
    btl.setMinimalNodeDistance(getMinimalNodeDistance());
    btl.setPortStyle(getPortStyle());
    btl.doLayoutCore(graph);
  }

  private void doLayoutLayered(final LayoutGraph graph)
  {
    final NodeMap npMap = graph.createNodeMap();
    graph.addDataProvider(GenericTreeLayouter.NODE_PLACER_DPKEY, npMap);
    final NodeMap crMap = graph.createNodeMap();
    graph.addDataProvider(GenericTreeLayouter.CHILD_COMPARATOR_DPKEY, crMap);
    final NodeMap paMap = graph.createNodeMap();
    graph.addDataProvider(GenericTreeLayouter.PORT_ASSIGNMENT_DPKEY, paMap);
    LayeredNodePlacer np = new LayeredNodePlacer(modificationMatrix, modificationMatrix);
    np.setLayerSpacing(minimalLayerDistance);
    np.setSpacing(minimalNodeDistance);
    np.setRoutingStyle(layoutStyle);
    np.setBusAlignment(busAlignment);
    np.setVerticalAlignment(verticalAlignment);
    np.setPolylineLabelingEnabled(integratedEdgeLabeling || integratedNodeLabeling);
    PortAssignment pa = null;
    switch (portStyle)
    {
      case BORDER_CENTER_PORTS:
        pa = new CenteredPortAssigner();
        break;
      case BORDER_DISTRIBUTED_PORTS:
        pa = new DistributedPortAssigner();
        break;
      case NODE_CENTER_PORTS:
      default:
        break;
    }
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
    {
      Node n = nc.node();
      npMap.set(n, np);
      crMap.set(n, comparator);
      paMap.set(n, pa);
    }
    final GenericTreeLayouter gtl = new GenericTreeLayouter();
    gtl.setIntegratedEdgeLabeling(integratedEdgeLabeling);
    gtl.setIntegratedNodeLabeling(integratedNodeLabeling);
    try
    {
      gtl.doLayout(graph);
    }
    finally
    {
      graph.removeDataProvider(GenericTreeLayouter.NODE_PLACER_DPKEY);
      graph.removeDataProvider(GenericTreeLayouter.CHILD_COMPARATOR_DPKEY);
      graph.removeDataProvider(GenericTreeLayouter.PORT_ASSIGNMENT_DPKEY);
      graph.disposeNodeMap(npMap);
      graph.disposeNodeMap(crMap);
      graph.disposeNodeMap(paMap);
    }
  }


  /**
   * Sets the comparator that defines a total ordering on the rank of the
   * tree nodes, that is, the main tree structure.  For directed graphs,
   * the children are sorted by this comparator.
   * DEFAULT: A comparator instance that sorts the children of tree nodes according
   * to their x-coordinate values.
   */
  public void setComparator(Comparator comparator)
  {
    this.comparator = comparator;
  }

  /**
   * Gets the comparator that defines a total ordering on the rank of the
   * nodes.
   */
  public Comparator getComparator()
  {
    return comparator;
  }

  /**
   * This property can be used to set the default style of port assignment to one of
   * <ul>
   * <li>{@link #NODE_CENTER_PORTS}</li>
   * <li>{@link #BORDER_CENTER_PORTS}</li>
   * <li>{@link #BORDER_DISTRIBUTED_PORTS}</li>
   * </ul>
   * DEFAULT: {@link #NODE_CENTER_PORTS}
   */
  public void setPortStyle(int portStyle)
  {
    this.portStyle = portStyle;
  }

  /**
   * Gets the port style.
   */
  public int getPortStyle()
  {
    return portStyle;
  }

     /**
   * Specifies the different layout styles allowed.
   * <br>
   * DEFAULT: {@link #PLAIN_STYLE}.
   */
  public void setLayoutStyle(int layoutStyle)
  {
    this.layoutStyle = layoutStyle;
  }

  /**
   * Gets the layout style.
   */
  public int getLayoutStyle()
  {
    return layoutStyle;
  }

  /**
   * Specifies the minimal distance between two adjacent nodes.
   * DEFAULT: <code>20.0</code>.
   */
  public void setMinimalNodeDistance(double minimalNodeDistance)
  {
    this.minimalNodeDistance = minimalNodeDistance;
  }

  /**
   * Gets the distance between two nodes.
   */
  public double getMinimalNodeDistance()
  {
    return minimalNodeDistance;
  }


  /**
   * Specifies the minimal distance between two adjacent layers.
   * <p>
   * DEFAULT: <code>40.0</code>.
   * </p>
   */
  public void setMinimalLayerDistance(double minimalLayerDistance)
  {
    this.minimalLayerDistance = minimalLayerDistance;
  }

   /**
   * Gets the distance between two layers.
   */
  public double getMinimalLayerDistance()
  {
    return minimalLayerDistance;
  }

  /**
   * Specifies whether it is desired to put the label information as close to
   * the nodes as possible.
   * DEFAULT: <code>false</code>
   * @see #isIntegratedNodeLabelingEnabled()
   */
  public void setIntegratedNodeLabelingEnabled(boolean value)
  {
    this.integratedNodeLabeling = value;
  }

   /**
   * Gets whether it is desired to put the label information as close to
   * the nodes as possible.
   */
  public boolean isIntegratedNodeLabelingEnabled()
  {
    return this.integratedNodeLabeling;
  }


  /**
   * Specifies whether it is desired to put the label information as close to
   * the edges as possible.
   * DEFAULT: <code>false</code>
   * @see #isIntegratedEdgeLabelingEnabled()
   */
  public void setIntegratedEdgeLabelingEnabled(boolean value)
  {
    this.integratedEdgeLabeling = value;
  }

   /**
   * Gets whether it is desired to put the label information as close to
   * the edges as possible.
   */
  public boolean isIntegratedEdgeLabelingEnabled()
  {
    return this.integratedEdgeLabeling;
  }

  /**
   * Gets the fraction of the empty layer space that is used for orthogonal
   * edge routing.
   */
  public double getBusAlignment()
  {
    return busAlignment;
  }

  /**
   * Sets the fraction of the empty layer space that is used for orthogonal
    * edge routing.
   * Default is 0.3.
   * @see #ORTHOGONAL_STYLE
   */
  public void setBusAlignment(double busAlignment)
  {
    this.busAlignment = busAlignment;
  }


  /**
   * Returns the alignment of the node block in each layer.
   * The default value is 0.5   
   * @see LayeredNodePlacer#getVerticalAlignment()
   * @return      the alignment of the node block in
   *              each layer. 
   */
  public double getVerticalAlignment()
  {
    return verticalAlignment;
  }

  /**
   * Sets the default alignment of the nodes in a layer.
   * The default value is 0.5   
   * @see LayeredNodePlacer#setVerticalAlignment(double)
   */
  public void setVerticalAlignment(double alignment)
  {
    this.verticalAlignment = alignment;
  }


  public void setModificationMatrix(Matrix modificationMatrix)
  {
    this.modificationMatrix = modificationMatrix;
  }

  public Matrix getModificationMatrix()
  {
    return modificationMatrix;
  }

  // The management of the comparator, port style and
    // layout style properties.
  private Comparator comparator = new XCoordComparator();
  private int portStyle;
  private int layoutStyle;
  private double minimalNodeDistance = 20.0d;
  private double minimalLayerDistance = 40.0d;
  private boolean integratedNodeLabeling;
  private boolean integratedEdgeLabeling;
  private double busAlignment = defaultBusAlignment;
  private double verticalAlignment = defaultVerticalAlignment;
  private Matrix modificationMatrix = Matrix.DEFAULT;

  static class DistributedPortAssigner extends AbstractPortAssigner
  {
    protected void placeTargetPort(Node node, LayoutGraph graph, PortContext pc)
    {
      Edge e = node.firstInEdge();
      if(e != null)
      {
        graph.setTargetPointRel(e, pc.toReal(0, -pc.getHeight() / 2.0d));
      }
    }

    protected void placeSourcePorts(Node node, LayoutGraph graph, PortContext pc)
    {
      int d = node.outDegree();
      double space = pc.getWidth() / (d + 1);
      int i = 0;
      for (EdgeCursor ec = node.outEdges(); ec.ok(); ec.next(), i++)
      {
        graph.setSourcePointRel(ec.edge(),
            pc.toReal(-pc.getWidth() / 2.0d + (i + 1) * space,
                pc.getHeight() / 2.0d));
      }
    }
  }
  static class CenteredPortAssigner extends AbstractPortAssigner
  {   
    protected void placeSourcePorts(Node node, LayoutGraph graph, PortContext pc)
    {
      for (EdgeCursor ec = node.outEdges(); ec.ok(); ec.next())
      {
        graph.setSourcePointRel(ec.edge(), pc.toReal(0, pc.getHeight() / 2.0d));
      }
    }

    protected void placeTargetPort(Node node, LayoutGraph graph, PortContext pc)
    {
      Edge e = node.firstInEdge();
      if(e != null)
      {
        graph.setTargetPointRel(e, pc.toReal(0, -pc.getHeight() / 2.0d));
      }
    }
  }
  private static abstract class AbstractPortAssigner implements PortAssignment
  {
    public void assignPorts(LayoutGraph graph, Node node)
    {
      NodePlacer np = (NodePlacer) graph.getDataProvider(GenericTreeLayouter.NODE_PLACER_DPKEY).get(node);
      Matrix matrix = Matrix.DEFAULT;
      if (np instanceof AbstractRotatableNodePlacer)
        matrix = ((AbstractRotatableNodePlacer) np).getModificationMatrix();
      PortContext pc = new PortContext(matrix.inverse(), graph.getNodeLayout(node));        
      placeTargetPort(node, graph, pc);
      placeSourcePorts(node, graph, pc);
    }

    protected abstract void placeSourcePorts(Node node, LayoutGraph graph, PortContext pc);

    protected abstract void placeTargetPort(Node node, LayoutGraph graph, PortContext pc);
  }
}
