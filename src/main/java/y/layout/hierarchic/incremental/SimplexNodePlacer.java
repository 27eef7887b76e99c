/*
 * Computes node coordinates for a layered drawing in two calls: assignLayerCoordinates sets every
 * node's y center by stacking layers, and assignSequenceCoordinates sets x centers. For x, it
 * builds a separate constraint graph in which each node, or each unmarked chain of placeholder
 * nodes, becomes one variable. Ordering edges in that graph carry minimum gaps scaled by
 * COORDINATE_SCALE, and one helper node per original edge pulls the edge's two ends together;
 * RankAssignments.simplex ranks the graph and the ranks are scaled back into coordinates. Swim
 * lanes add separator variables whose ranks become lane positions and widths, and fixed nodes can
 * be tied to an anchor variable and corrected afterwards. The provider and distance calculator
 * live in fields only while assignSequenceCoordinates runs, so calls on one instance must not
 * overlap.
 */
package y.layout.hierarchic.incremental;

import java.util.ArrayList;
import java.util.List;

import y.algo.RankAssignments;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.YList;
import y.layout.LayoutGraph;
import y.util.Maps;

public class SimplexNodePlacer implements NodePlacer {
   private DrawingDistanceCalculator distanceCalculator;
   /**
    * Used instead of dummyEdgeWeight as the weight of placeholder-to-placeholder edges when at
    * least one lane exists.
    */
   private int laneDummyEdgeWeight = 800;
   /**
    * Weight of an unmarked edge between two placeholder nodes when no lanes exist; it is far above
    * edgeWeight, so such edges are strongly pulled vertical.
    */
   private int dummyEdgeWeight = 16000;
   /**
    * Weight of both helper edges that tie a sequence-fixed node to the anchor variable.
    */
   private int fixedNodeWeight = 32000;
   /**
    * Base weight of an ordinary edge; the middle edge of an odd out- or in-degree gets four times
    * this value added.
    */
   private int edgeWeight = 40;
   /**
    * Multiplied by a lane's tightness to weight the edge that spans that lane, so a tightness of 1
    * yields a weight of 16000.
    */
   private int laneTightnessWeight = 40 * 400;
   /**
    * Coordinates are multiplied by this factor and rounded to ints because the simplex ranking
    * works on integer lengths; for example a gap of 30.5 becomes a length of 76860.
    */
   private static final int COORDINATE_SCALE = 2520;
   /**
    * Set only while assignSequenceCoordinates runs, so getMinDistance can reach the node data;
    * reset to null at its end.
    */
   private LayoutDataProvider dataProvider;
   /**
    * When true, the constraint graph is solved twice, pulled once toward the left border and once
    * toward the right, and the two results are averaged.
    */
   private boolean baryCenterMode;
   private double defaultLayerAlignment = 0.5;
   private double defaultMinimumLayerHeight = 0.0;
   /**
    * Factor in [0,1] applied to the weight of edges whose ends lie in two different lanes; at the
    * default 0 such edges lose all horizontal pull.
    */
   private double swimLaneCrossingWeight = 0.0;
   /**
    * When true and sequence-fixed nodes exist, those nodes are tied to a shared anchor variable
    * and keep their current x-coordinate.
    */
   private boolean anchorFixedNodes = true;
   private boolean fixedLayerMode = true;
   /**
    * Makes getMinDistance return 0 between two fixed neighbours, marks placeholder edges in layers
    * with fixed nodes and enables adjustForFixedNodes.
    */
   private boolean exactPlacementEnforced = true;

   public boolean isExactPlacementEnforced() {
      return this.exactPlacementEnforced;
   }

   public void setExactPlacementEnforced(boolean exactPlacementEnforced) {
      this.exactPlacementEnforced = exactPlacementEnforced;
   }

   /**
    * True only for nodes of width 0 whose node data has type 1; the node's graph must be a
    * LayoutGraph because of the cast.
    */
   private static boolean isPlaceholderNode(LayoutDataProvider provider, Node node) {
      return ((LayoutGraph)node.getGraph()).getWidth(node) == 0.0D && provider.getNodeData(node).getType() == 1;
   }

   // Marks incoming edges whose source positions lie outside the range spanned by the chained placeholder nodes.
   private void markCrossingEdges(Layers layers, LayoutDataProvider provider, EdgeMap crossingMap, int[] positions) {
      // Each layer from the second on is split into runs that end at a chained placeholder (a
      // placeholder whose single in-edge comes from a placeholder) or at the layer's last node.
      int layerCount = layers.size();

      for(int layerIndex = 1; layerIndex < layerCount; ++layerIndex) {
         // Upper end of the source range of the previous run; -1 means no source position falls
         // below it in the first run.
         int lowerBound = -1;
         int processed = 0;
         int current = 0;
         // First node of the current run whose in-edges have not been checked yet.
         ListCell pending = layers.getLayer(layerIndex).getList().firstCell();

         for(ListCell cell = pending; cell != null; cell = cell.succ()) {
            Node node = (Node)cell.getInfo();
            Node source = null;
            boolean chained = false;
            if (node.inDegree() == 1) {
               source = node.firstInEdge().source();
               if (isPlaceholderNode(provider, source) && isPlaceholderNode(provider, node)) {
                  chained = true;
               }
            }

            // Closing a run: the chained node's source position is the upper bound, while the last
            // run uses the previous layer's size, which is beyond every position there.
            if (current == layers.getLayer(layerIndex).getList().size() - 1 || chained) {
               int upperBound = chained ? positions[source.index()] : layers.getLayer(layerIndex - 1).getList().size();

               // Every in-edge of the run's nodes whose source lies outside [lowerBound,
               // upperBound] is marked; for example, if a run is closed by a chained source at
               // position 3, an in-edge from position 5 is marked, and the next run is checked
               // against a lower bound of 3.
               for(; processed <= current; ++processed) {
                  for(Edge edge = ((Node)pending.getInfo()).firstInEdge(); edge != null; edge = edge.nextInEdge()) {
                     int sourcePosition = positions[edge.source().index()];
                     if (sourcePosition < lowerBound || sourcePosition > upperBound) {
                        crossingMap.setBool(edge, true);
                     }
                  }

                  pending = pending.succ();
               }

               // Math.max keeps the lower bound from moving left when a later chained source sits
               // further left.
               lowerBound = Math.max(lowerBound, upperBound);
            }

            ++current;
         }
      }

   }

   /**
    * Read by assignSequenceCoordinates to decide whether fixed nodes get an anchor variable.
    */
   void setAnchorFixedNodes(boolean anchorFixedNodes) {
      this.anchorFixedNodes = anchorFixedNodes;
   }

   boolean isAnchorFixedNodes() {
      return this.anchorFixedNodes;
   }

   /**
    * Read by assignLayerCoordinates to decide whether nodes fixed in layer direction are looked
    * for at all.
    */
   void setFixedLayerMode(boolean fixedLayerMode) {
      this.fixedLayerMode = fixedLayerMode;
   }

   boolean isFixedLayerMode() {
      return this.fixedLayerMode;
   }

   /**
    * Values outside [0,1] throw an IllegalArgumentException and leave the current weight
    * unchanged.
    */
   public void setSwimLaneCrossingWeight(double weight) {
      if (weight < 0.0D || weight > 1.0D) {
         throw new IllegalArgumentException();
      } else {
         this.swimLaneCrossingWeight = weight;
      }
   }

   public double getSwimLaneCrossingWeight() {
      return this.swimLaneCrossingWeight;
   }

   /**
    * Switches assignSequenceCoordinates between a single simplex run and the two-run averaging
    * mode.
    */
   public void setBaryCenterModeEnabled(boolean enabled) {
      this.baryCenterMode = enabled;
   }

   public boolean isBaryCenterModeEnabled() {
      return this.baryCenterMode;
   }

   /**
    * Sets only y centers and keeps each node's x center; the fixed-node path is taken only when at
    * least one node is fixed for layers, otherwise both modes stack layers the same way.
    */
   public void assignLayerCoordinates(LayoutGraph graph, LayoutDataProvider provider, Layers layers) {
      if (this.fixedLayerMode) {
         NodeCursor cursor = graph.nodes();
         boolean hasFixedNode = false;

         while(cursor.ok()) {
            if (this.isFixedNode(graph, provider, cursor.node(), true)) {
               hasFixedNode = true;
               break;
            }
            cursor.next();
         }

         if (hasFixedNode) {
            this.placeLayersWithFixedNodes(layers, graph, provider);
         } else {
            this.placeLayers(layers, graph, provider);
         }
      } else {
         this.placeLayers(layers, graph, provider);
      }

   }

   /**
    * Stacks layers downward from y 0; for example, nodes of height 30 and 50 with a minimum layer
    * height of 40 give a height of 50, and the next layer starts at 50.
    */
   private void placeLayers(Layers layers, LayoutGraph graph, LayoutDataProvider provider) {
      double layerTop = 0.0D;

      for(int layerIndex = 0; layerIndex < layers.size(); ++layerIndex) {
         Layer layer = layers.getLayer(layerIndex);
         // A layer with no nodes and no descriptor gets height 0, so it takes no vertical space.
         double layerHeight = Math.max(this.getMinimumLayerHeight(graph, provider, layer), this.getMaxNodeHeight(graph, layer.getList()));
         this.placeLayerNodes(graph, provider, layerIndex, layer.getList(), layerHeight, layerTop);
         layerTop = layerTop + layerHeight;
      }

   }

   private double getMaxNodeHeight(LayoutGraph graph, YList list) {
      double maxHeight = 0.0D;

      for(ListCell cell = list.firstCell(); cell != null; cell = cell.succ()) {
         maxHeight = Math.max(maxHeight, graph.getHeight((Node)cell.getInfo()));
      }

      return maxHeight;
   }

   /**
    * A node's top is layerTop plus alignment times the spare height: alignment 0 touches the layer
    * top, 1 touches the layer bottom, 0.5 centers it. For a layer of height 50 and a node of
    * height 30 at 0.5, the top is layerTop + 10.
    */
   private void placeLayerNodes(LayoutGraph graph, LayoutDataProvider provider, int layerIndex, YList list, double layerHeight, double layerTop) {
      for(ListCell cell = list.firstCell(); cell != null; cell = cell.succ()) {
         Node node = (Node)cell.getInfo();
         double height = graph.getHeight((Node)cell.getInfo());
         double top = layerTop + this.getLayerAlignment(graph, provider, node, layerIndex, layerHeight) * (layerHeight - height);
         graph.setCenter(node, graph.getCenterX(node), top + height * 0.5D);
      }

   }

   // Places the layers while keeping the vertical coordinates of nodes that are fixed in layer direction.
   private void placeLayersWithFixedNodes(Layers layers, LayoutGraph graph, LayoutDataProvider provider) {
      // Running top of the next layer; a layer holding fixed nodes may reset it from those nodes'
      // y values.
      double layerTop = 0.0D;
      // Starts as true, so the first type-0 layer holding fixed nodes takes its top directly from
      // them; only type-0 layers update this flag.
      boolean previousHadFixed = true;
      // Shift added to the y of fixed nodes; it is set when a layer with fixed nodes follows a
      // type-0 layer without any, so those fixed nodes continue the stack.
      double offset = 0.0D;

      for(int layerIndex = 0; layerIndex < layers.size(); ++layerIndex) {
         Layer layer = layers.getLayer(layerIndex);
         // Layers whose type is not 0 are stacked exactly as in placeLayers and never move fixed
         // nodes.
         if (layer.getType() != 0) {
            double layerHeight = Math.max(this.getMinimumLayerHeight(graph, provider, layer), this.getMaxNodeHeight(graph, layer.getList()));
            this.placeLayerNodes(graph, provider, layerIndex, layer.getList(), layerHeight, layerTop);
            layerTop += layerHeight;
         } else {
            // Collects the vertical span of the fixed nodes in this layer and remembers the first
            // of them.
            ListCell firstCell = layer.getList().firstCell();
            double minY = Double.MAX_VALUE;
            double maxY = -Double.MAX_VALUE;
            ListCell fixedCell = null;
            double minimumLayerHeight = this.getMinimumLayerHeight(graph, provider, layer);
            double layerHeight = Math.max(this.getMaxNodeHeight(graph, layer.getList()), minimumLayerHeight);

            for(ListCell cell = firstCell; cell != null; cell = cell.succ()) {
               Node node = (Node)cell.getInfo();
               double height = graph.getHeight(node);
               if (this.isFixedNode(graph, provider, node, true)) {
                  if (fixedCell == null) {
                     fixedCell = cell;
                  }

                  double y = graph.getY(node);
                  minY = Math.min(minY, y);
                  maxY = Math.max(maxY, y + height);
               }
            }

            // minY keeps its start value only when the layer holds no fixed node.
            if (minY != Double.MAX_VALUE) {
               // A layer smaller than the fixed span's height grows evenly around it; for example,
               // a height of 60 with fixed nodes spanning y 100 to 140 gives padding 10, a top of
               // 90 and a height of 60.
               if (previousHadFixed) {
                  if (layerHeight > maxY - minY) {
                     double padding = (layerHeight - (maxY - minY)) * 0.5D;
                     minY -= padding;
                     layerHeight = maxY + padding - minY;
                  } else {
                     layerHeight = maxY - minY;
                  }

                  // The layer top is taken from the fixed nodes rather than the stack, so it can
                  // move up or down compared to the previous layers.
                  layerTop = minY + offset;
               } else {
                  offset = layerTop - minY;
                  if (maxY - minY > layerHeight) {
                     layerHeight = maxY - minY;
                  }
               }

               previousHadFixed = true;
            } else {
               previousHadFixed = false;
            }

            // Target y for nodes lower than 1 unit: before the first fixed node it is that node's
            // center, between two fixed nodes their midpoint, and after the last one its center,
            // all shifted by offset.
            double fixedCenterY;
            if (fixedCell != null) {
               fixedCenterY = graph.getCenterY((Node)fixedCell.getInfo()) + offset;
            } else {
               fixedCenterY = layerTop + layerHeight * 0.5D;
            }

            // Each time the walk reaches the current fixed node, fixedCell advances to the next
            // fixed node so the target y for the following nodes can be recomputed.
            for(ListCell cell = firstCell; cell != null; cell = cell.succ()) {
               if (cell == fixedCell) {
                  ListCell previousFixed = cell;

                  for(fixedCell = fixedCell.succ(); fixedCell != null && !this.isFixedNode(graph, provider, (Node)fixedCell.getInfo(), true); fixedCell = fixedCell.succ()) {
                  }

                  if (fixedCell == null) {
                     fixedCenterY = graph.getCenterY((Node)previousFixed.getInfo()) + offset;
                  } else {
                     fixedCenterY = 0.5D * (graph.getCenterY((Node)fixedCell.getInfo()) + graph.getCenterY((Node)previousFixed.getInfo())) + offset;
                  }
               }

               Node node = (Node)cell.getInfo();
               if (this.isFixedNode(graph, provider, node, true)) {
                  graph.setCenter(node, graph.getCenterX(node), graph.getCenterY(node) + offset);
               } else {
                  double height = graph.getHeight((Node)cell.getInfo());
                  double layerAlignment = this.getLayerAlignment(graph, provider, node, layerIndex, layerHeight);
                  double top;
                  if (height < 1.0D) {
                     // Using the target as the top is harmless here because a height below 1 moves
                     // the center by less than half a unit.
                     top = fixedCenterY;
                  } else {
                     top = layerTop + layerAlignment * (layerHeight - height);
                  }

                  graph.setCenter(node, graph.getCenterX(node), top + height * 0.5D);
               }
            }

            layerTop += layerHeight;
         }
      }

   }

   /**
    * A null node or null node data gives false; only data of type 0 qualifies, with hint types 6
    * or 4 for layers and 5 or 4 for sequence, so hint type 4 counts in both directions.
    */
   protected boolean isFixedNode(LayoutGraph graph, LayoutDataProvider provider, Node node, boolean forLayer) {
      if (node == null) {
         return false;
      } else {
         NodeData nodeData = provider.getNodeData(node);
         if (forLayer) {
            return nodeData != null && nodeData.getType() == 0 && (nodeData.getIncrementalHint().getType() == 6 || nodeData.getIncrementalHint().getType() == 4);
         } else {
            return nodeData != null && nodeData.getType() == 0 && (nodeData.getIncrementalHint().getType() == 5 || nodeData.getIncrementalHint().getType() == 4);
         }
      }
   }

   /**
    * The result is the largest minimum among nodes with a layout descriptor, starting from 0, so
    * negative minimums give 0; if no node has a descriptor, the default of 0.0 is used.
    */
   protected double getMinimumLayerHeight(LayoutGraph graph, LayoutDataProvider provider, Layer layer) {
      double minimumHeight = 0.0D;
      boolean found = false;

      for(ListCell cell = layer.getList().firstCell(); cell != null; cell = cell.succ()) {
         NodeLayoutDescriptor descriptor = provider.getNodeData((Node)cell.getInfo()).getNodeLayoutDescriptor();
         if (descriptor != null) {
            found = true;
            minimumHeight = Math.max(minimumHeight, descriptor.getMinimumLayerHeight());
         }
      }

      return found ? minimumHeight : this.defaultMinimumLayerHeight;
   }

   /**
    * Falls back to the default alignment of 0.5 when the node has no layout descriptor.
    */
   protected double getLayerAlignment(LayoutGraph graph, LayoutDataProvider provider, Node node, int layerIndex, double layerHeight) {
      NodeLayoutDescriptor descriptor = provider.getNodeData(node).getNodeLayoutDescriptor();
      return descriptor != null ? descriptor.getLayerAlignment() : this.defaultLayerAlignment;
   }

   public void assignSequenceCoordinates(LayoutGraph graph, LayoutDataProvider provider, Layers layers, DrawingDistanceCalculator calculator) {
      // Stored so getMinDistance can reach them during this call; both fields are cleared at the
      // end.
      this.dataProvider = provider;
      this.distanceCalculator = calculator;
      // positions holds each node's index within its layer; laneIndices holds the computed lane
      // index or -1 for nodes without a lane descriptor.
      int[] positions = new int[graph.N()];
      int[] laneIndices = new int[graph.N()];
      int maxLaneIndex = -1;
      boolean hasFixedNodes = false;

      for(int layerIndex = 0; layerIndex < layers.size(); ++layerIndex) {
         int position = 0;

         for(ListCell cell = layers.getLayer(layerIndex).getList().firstCell(); cell != null; cell = cell.succ()) {
            Node node = (Node)cell.getInfo();
            if (this.isFixedNode(graph, provider, node, false)) {
               hasFixedNodes = true;
            }

            int index = node.index();
            positions[index] = position++;
            SwimLaneDescriptor laneDescriptor = this.dataProvider.getNodeData(node).getSwimLaneDescriptor();
            if (laneDescriptor != null) {
               int laneIndex = laneDescriptor.getComputedLaneIndex();
               laneIndices[index] = laneIndex;
               maxLaneIndex = Math.max(maxLaneIndex, laneIndex);
            } else {
               laneIndices[index] = -1;
            }
         }
      }

      // Marked edges keep their own variables at their ends instead of merging placeholder chains,
      // and their weight is halved later.
      EdgeMap crossingMap = Maps.createIndexEdgeMap(new boolean[graph.E()]);
      this.markCrossingEdges(layers, provider, crossingMap, positions);
      // auxiliary graph whose rankings yield the x-coordinates
      Graph constraintGraph = new Graph();
      EdgeMap weightMap = constraintGraph.createEdgeMap();
      EdgeMap lengthMap = constraintGraph.createEdgeMap();
      Node[] edgeNodes = new Node[graph.E()];
      Node[] nodeMap = new Node[graph.N()];
      // Bounds of the drawing: each layer's first node must lie at least its gap plus half its
      // width right of leftBorder, and its last node the same distance left of rightBorder.
      Node leftBorder = constraintGraph.createNode();
      Node rightBorder = constraintGraph.createNode();
      Node anchor = null;
      // Zero when no node has a lane descriptor; lane arrays and separators are built only when it
      // is positive.
      int laneCount = maxLaneIndex + 1;
      double[] laneLeft = null;
      double[] laneRight = null;
      Node[] laneSeparators = null;
      // One separator per boundary between neighbouring lanes: separator i lies between lane i and
      // lane i+1, while lane 0 starts at leftBorder and the last lane ends at rightBorder.
      if (laneCount > 0) {
         laneSeparators = new Node[laneCount - 1];
         laneLeft = new double[laneCount];
         laneRight = new double[laneCount];
         double[] laneTightness = new double[laneCount];
         double[] laneMinWidth = new double[laneCount];

         // Takes the largest insets, minimum width and tightness over all nodes of each lane;
         // positions are rebuilt with the same values as before.
         for(int layerIndex = 0; layerIndex < layers.size(); ++layerIndex) {
            int position = 0;

            for(ListCell cell = layers.getLayer(layerIndex).getList().firstCell(); cell != null; cell = cell.succ()) {
               Node node = (Node)cell.getInfo();
               positions[node.index()] = position++;
               SwimLaneDescriptor laneDescriptor = this.dataProvider.getNodeData(node).getSwimLaneDescriptor();
               if (laneDescriptor != null) {
                  int laneIndex = laneDescriptor.getComputedLaneIndex();
                  laneLeft[laneIndex] = Math.max(laneLeft[laneIndex], laneDescriptor.getLeftLaneInset());
                  laneRight[laneIndex] = Math.max(laneRight[laneIndex], laneDescriptor.getRightLaneInset());
                  laneMinWidth[laneIndex] = Math.max(laneMinWidth[laneIndex], laneDescriptor.getMinimumLaneWidth());
                  laneTightness[laneIndex] = Math.max(laneTightness[laneIndex], laneDescriptor.getLaneTightness());
               }
            }
         }

         // Chains the separators with the lane's minimum width as length and its tightness-scaled
         // weight; for three lanes this gives leftBorder to sep0 for lane 0, sep0 to sep1 for lane
         // 1 and sep1 to rightBorder for lane 2.
         for(int lane = 0; lane < laneCount - 1; ++lane) {
            laneSeparators[lane] = constraintGraph.createNode();
            if (lane > 0) {
               this.addConstraintEdge(laneSeparators[lane - 1], laneSeparators[lane], laneMinWidth[lane], this.laneTightnessWeight * laneTightness[lane], constraintGraph, weightMap, lengthMap);
            }
         }

         if (laneCount > 1) {
            this.addConstraintEdge(leftBorder, laneSeparators[0], laneMinWidth[0], this.laneTightnessWeight * laneTightness[0], constraintGraph, weightMap, lengthMap);
            this.addConstraintEdge(laneSeparators[laneCount - 2], rightBorder, laneMinWidth[laneCount - 1], this.laneTightnessWeight * laneTightness[laneCount - 1], constraintGraph, weightMap, lengthMap);
         } else {
            // With a single lane there are no separators, so the lane's width edge joins the two
            // borders directly.
            this.addConstraintEdge(leftBorder, rightBorder, laneMinWidth[0], this.laneTightnessWeight * laneTightness[0], constraintGraph, weightMap, lengthMap);
         }

         // laneSeparators is never null inside this branch; every edge whose ends have different
         // lane indices, including -1 against a lane, is marked.
         if (laneSeparators != null) {
            EdgeCursor edgeCursor = graph.edges();

            while(edgeCursor.ok()) {
               Edge edge = edgeCursor.edge();
               int sourceIndex = edge.source().index();
               int targetIndex = edge.target().index();
               if (laneIndices[sourceIndex] != laneIndices[targetIndex]) {
                  crossingMap.setBool(edge, true);
               }

               edgeCursor.next();
            }
         }
      }

      // In each layer holding a sequence-fixed node, both the first in-edge and the first out-edge
      // of every placeholder are marked, so the placeholder gets its own variable and does not
      // share one with its chain.
      if (this.exactPlacementEnforced && hasFixedNodes) {
         for(int layerIndex = 0; layerIndex < layers.size(); ++layerIndex) {
            Layer layer = layers.getLayer(layerIndex);
            boolean layerHasFixed = false;

            for(ListCell cell = layer.getList().firstCell(); cell != null; cell = cell.succ()) {
               if (this.isFixedNode(graph, provider, (Node)cell.getInfo(), false)) {
                  layerHasFixed = true;
                  break;
               }
            }

            if (layerHasFixed) {
               for(ListCell cell = layer.getList().firstCell(); cell != null; cell = cell.succ()) {
                  Node node = (Node)cell.getInfo();
                  if (isPlaceholderNode(provider, node)) {
                     crossingMap.setBool(node.firstInEdge(), true);
                     crossingMap.setBool(node.firstOutEdge(), true);
                  }
               }
            }
         }
      }

      // A weight-1 edge with no length set pulls rightBorder toward leftBorder, which keeps the
      // drawing narrow.
      if (!this.baryCenterMode) {
         weightMap.setInt(constraintGraph.createEdge(leftBorder, rightBorder), 1);
      } else {
         // Without lanes the border edge gets a minimum length of 100000000 scaled units and no
         // weight; with lanes it only gets weight 1, as in the other mode.
         Edge borderEdge = constraintGraph.createEdge(leftBorder, rightBorder);
         if (laneCount == 0) {
            lengthMap.setInt(borderEdge, 100000000);
         } else {
            weightMap.setInt(borderEdge, 1);
         }
      }

      // Lanes lower the weight that keeps placeholder-to-placeholder edges vertical from 16000 to
      // 800.
      int straightWeight = laneCount == 0 ? this.dummyEdgeWeight : this.laneDummyEdgeWeight;

      // Builds the ordering constraints of each layer left to right. previousVar follows the last
      // node whose type is neither 2 nor 3, lastRegularVar the last type-0 node, and
      // upperVar/lowerVar the current groups of type-2 and type-3 nodes.
      for(int layerIndex = 0; layerIndex < layers.size(); ++layerIndex) {
         Layer layer = layers.getLayer(layerIndex);
         double upperMaxY = -Double.MAX_VALUE;
         double lowerMinY = Double.MAX_VALUE;
         Node lowerNode = null;
         Node upperNode = null;
         Node lastRegularNode = null;
         Node lowerVar = null;
         Node upperVar = null;
         NodeData lowerData = null;
         NodeData upperData = null;
         Node lastRegularVar = null;
         Node previousVar = null;
         Node previousNode = null;

         for(ListCell cell = layer.getList().firstCell(); cell != null; cell = cell.succ()) {
            Node node = (Node)cell.getInfo();
            int index = node.index();
            NodeData nodeData = provider.getNodeData(node);
            Node nodeVar;
            // consecutive placeholder nodes of a long edge share one variable
            if (isPlaceholderNode(provider, node) && isPlaceholderNode(provider, node.firstInEdge().source()) && !crossingMap.getBool(node.firstInEdge())) {
               // This relies on the source's variable already being set when its layer was handled
               // earlier in this loop.
               nodeMap[index] = nodeVar = nodeMap[node.firstInEdge().source().index()];
            } else {
               nodeMap[index] = nodeVar = constraintGraph.createNode();
            }

            // Edges of weight 0 only bound positions without adding cost; a first node in a lane
            // above 0 must also lie right of the preceding separator by its gap, its half width
            // and the lane's left inset.
            if (cell.pred() == null) {
               this.addWeightedEdge(leftBorder, nodeVar, this.getMinDistance(graph, layer, null, node) + graph.getWidth(node) * 0.5D, 0, constraintGraph, weightMap, lengthMap);
               if (laneIndices[index] > 0) {
                  this.addWeightedEdge(laneSeparators[laneIndices[index] - 1], nodeVar, this.getMinDistance(graph, layer, null, node) + graph.getWidth(node) * 0.5D + laneLeft[laneIndices[index]], 0, constraintGraph, weightMap, lengthMap);
               }
            } else {
               // A node that starts a new lane within the layer gets the same separator constraint
               // as a first node.
               int predecessorLane = laneIndices[((Node)cell.pred().getInfo()).index()];
               int lane = laneIndices[node.index()];
               if (predecessorLane != lane && lane > 0 && lane <= laneSeparators.length) {
                  this.addWeightedEdge(laneSeparators[lane - 1], nodeVar, this.getMinDistance(graph, layer, null, node) + laneLeft[lane] + graph.getWidth(node) * 0.5D, 0, constraintGraph, weightMap, lengthMap);
               }
            }

            // Mirror image for the right side: the last node, or a node followed by a different
            // lane, must lie left of rightBorder or of the separator after its lane; the last lane
            // has no separator.
            if (cell.succ() == null) {
               this.addWeightedEdge(nodeVar, rightBorder, this.getMinDistance(graph, layer, node, null) + graph.getWidth(node) * 0.5D, 0, constraintGraph, weightMap, lengthMap);
               if (laneIndices[index] >= 0 && laneIndices[index] < laneSeparators.length) {
                  this.addWeightedEdge(nodeVar, laneSeparators[laneIndices[index]], this.getMinDistance(graph, layer, node, null) + laneRight[laneIndices[index]] + graph.getWidth(node) * 0.5D, 0, constraintGraph, weightMap, lengthMap);
               }
            } else {
               int successorLane = laneIndices[((Node)cell.succ().getInfo()).index()];
               int lane = laneIndices[node.index()];
               if (successorLane != lane && lane >= 0 && lane < laneSeparators.length) {
                  this.addWeightedEdge(nodeVar, laneSeparators[lane], this.getMinDistance(graph, layer, node, null) + laneRight[lane] + graph.getWidth(node) * 0.5D, 0, constraintGraph, weightMap, lengthMap);
               }
            }

            // Nodes of type 2 or 3 are handled in the else branch, and none of these ordering
            // edges adds their own width to a gap.
            if (nodeData.getType() != 2 && nodeData.getType() != 3) {
               // A regular node closes any pending lower or upper group and must lie right of it
               // by its half width plus the gap; weight 1 pulls them together when the group
               // belongs to this node.
               if (lowerVar != null) {
                  this.addWeightedEdge(lowerVar, nodeVar, graph.getWidth(node) * 0.5D + this.getMinDistance(graph, layer, lowerNode, node), lowerData.getAssociatedNode() == node ? 1 : 0, constraintGraph, weightMap, lengthMap);
                  lowerMinY = Double.MAX_VALUE;
                  lowerVar = null;
                  lowerData = null;
                  lowerNode = null;
               }

               if (upperVar != null) {
                  this.addWeightedEdge(upperVar, nodeVar, graph.getWidth(node) * 0.5D + this.getMinDistance(graph, layer, upperNode, node), upperData.getAssociatedNode() == node ? 1 : 0, constraintGraph, weightMap, lengthMap);
                  upperMaxY = -Double.MAX_VALUE;
                  upperVar = null;
                  upperData = null;
                  upperNode = null;
               }

               // Keeps the order of regular nodes with a gap of both half widths plus the minimum
               // distance.
               if (previousVar != null) {
                  this.addWeightedEdge(previousVar, nodeVar, 0.5D * (graph.getWidth(previousNode) + graph.getWidth(node)) + this.getMinDistance(graph, layer, previousNode, node), 0, constraintGraph, weightMap, lengthMap);
               }

               // Type-0 nodes are also ordered against the previous type-0 node when other nodes
               // lie between them; for A (type 0), P, B (type 0) the edges are A to P, P to B and
               // A to B.
               if (nodeData.getType() == 0) {
                  if (lastRegularVar != null && lastRegularVar != previousVar) {
                     this.addWeightedEdge(lastRegularVar, nodeVar, 0.5D * (graph.getWidth(lastRegularNode) + graph.getWidth(node)) + this.getMinDistance(graph, layer, lastRegularNode, node), 0, constraintGraph, weightMap, lengthMap);
                  }

                  lastRegularVar = nodeVar;
                  lastRegularNode = node;
               }

               previousVar = nodeVar;
               previousNode = node;
            } else {
               // Type 2 counts as upper when the node has in-edges; type 3 asks the associated
               // edge's data whether it is an upper same-layer edge.
               boolean upper;
               if (nodeData.getType() == 2) {
                  upper = node.inDegree() > 0;
               } else {
                  upper = provider.getEdgeData(nodeData.getAssociatedEdge()).isUpperSameLayerEdge();
               }

               if (upper) {
                  // Chained to the last node of the same group, or to the previous regular node
                  // plus its half width; weight 1 applies when both share the associated node.
                  if (upperVar != null) {
                     this.addWeightedEdge(upperVar, nodeVar, this.getMinDistance(graph, layer, upperNode, node), upperData.getAssociatedNode() == nodeData.getAssociatedNode() ? 1 : 0, constraintGraph, weightMap, lengthMap);
                  } else if (previousVar != null) {
                     this.addWeightedEdge(previousVar, nodeVar, graph.getWidth(previousNode) * 0.5D + this.getMinDistance(graph, layer, previousNode, node), previousNode == nodeData.getAssociatedNode() ? 1 : 0, constraintGraph, weightMap, lengthMap);
                  }

                  // upperMaxY tracks the largest center y in the current upper group.
                  upperMaxY = Math.max(upperMaxY, graph.getCenterY(node));
                  // If a lower group of another associated node has its smallest center y at or
                  // above this node's y, the group must lie left of this node; lowerMinY is reset
                  // so the check fires only once per group.
                  if (lowerVar != null && lowerData.getAssociatedNode() != nodeData.getAssociatedNode() && lowerMinY <= graph.getCenterY(node)) {
                     this.addWeightedEdge(lowerVar, nodeVar, this.getMinDistance(graph, layer, lowerNode, node), 0, constraintGraph, weightMap, lengthMap);
                     lowerMinY = Double.MAX_VALUE;
                  }

                  upperNode = node;
                  upperData = nodeData;
                  upperVar = nodeVar;
               } else {
                  if (lowerVar != null) {
                     this.addWeightedEdge(lowerVar, nodeVar, this.getMinDistance(graph, layer, lowerNode, node), lowerData.getAssociatedNode() == nodeData.getAssociatedNode() ? 1 : 0, constraintGraph, weightMap, lengthMap);
                  } else if (previousVar != null) {
                     this.addWeightedEdge(previousVar, nodeVar, graph.getWidth(previousNode) * 0.5D + this.getMinDistance(graph, layer, previousNode, node), previousNode == nodeData.getAssociatedNode() ? 1 : 0, constraintGraph, weightMap, lengthMap);
                  }

                  // Mirror of the upper case: lowerMinY tracks the smallest y, and an upper group
                  // whose largest y is at least this node's y must lie left of it.
                  lowerMinY = Math.min(lowerMinY, graph.getCenterY(node));
                  if (upperVar != null && upperData.getAssociatedNode() != nodeData.getAssociatedNode() && upperMaxY >= graph.getCenterY(node)) {
                     this.addWeightedEdge(upperVar, nodeVar, this.getMinDistance(graph, layer, upperNode, node), 0, constraintGraph, weightMap, lengthMap);
                     upperMaxY = -Double.MAX_VALUE;
                  }

                  lowerNode = node;
                  lowerVar = nodeVar;
                  lowerData = nodeData;
               }
            }
         }
      }

      // Weights of the original edges by index; an edge whose ends share one variable stays at 0
      // and later gets no helper node.
      int[] edgeWeights = new int[graph.E()];
      NodeCursor nodeCursor = graph.nodes();

      while(nodeCursor.ok()) {
         boolean oddOutDegree = (nodeCursor.node().outDegree() & 1) == 1;
         // Offsets start at minus half the degree, so with out-degree 3 the edges get -1, 0 and 1
         // and the middle edge hits 0; even degrees never get the bonus because oddOutDegree is
         // false.
         int offset = -nodeCursor.node().outDegree() / 2;

         for(Edge edge = nodeCursor.node().firstOutEdge(); edge != null; ++offset) {
            int index = edge.index();
            if (nodeMap[edge.source().index()] != nodeMap[edge.target().index()]) {
               int weight = this.edgeWeight;
               // An unmarked edge between two placeholders gets the straightening weight, and one
               // from a placeholder to another node gets one extra unit.
               if (!crossingMap.getBool(edge)) {
                  boolean sourceIsPlaceholder = isPlaceholderNode(provider, edge.source());
                  boolean targetIsPlaceholder = isPlaceholderNode(provider, edge.target());
                  if (sourceIsPlaceholder && targetIsPlaceholder) {
                     weight = straightWeight;
                  } else if (sourceIsPlaceholder) {
                     ++weight;
                  }
               }

               // the middle edge of an odd number of out-edges is favored
               if (oddOutDegree && offset == 0) {
                  // Adds 160 to the base weight of 40, so the middle edge pulls harder toward a
                  // vertical line.
                  weight += this.edgeWeight * 4;
               }

               edgeWeights[index] = weight;
            }

            edge = edge.nextOutEdge();
         }

         nodeCursor.next();
      }

      NodeCursor inCursor = graph.nodes();

      while(inCursor.ok()) {
         // The same 160 bonus goes to the middle in-edge of nodes with odd in-degree, so an edge
         // can receive it at both ends.
         if ((inCursor.node().inDegree() & 1) == 1) {
            int offset = -inCursor.node().inDegree() / 2;

            for(Edge edge = inCursor.node().firstInEdge(); edge != null; ++offset) {
               if (nodeMap[edge.source().index()] != nodeMap[edge.target().index()] && offset == 0) {
                  edgeWeights[edge.index()] += this.edgeWeight * 4;
               }

               edge = edge.nextInEdge();
            }
         }

         inCursor.next();
      }

      EdgeCursor weightCursor = graph.edges();

      while(weightCursor.ok()) {
         Edge edge = weightCursor.edge();
         int index = edge.index();
         // Cuts 10% per incident edge beyond the edge itself at source and target, capped at 80%;
         // for example a weight of 40 with source out-degree 3 and target in-degree 2 gives 3
         // extra edges and 40 × 0.7 = 28.
         edgeWeights[index] = (int)(edgeWeights[index] * (1.0D - 0.1D * Math.min(8, edge.source().outDegree() + edge.target().inDegree() - 2)));
         // Marked edges are halved after the degree scaling, so the 28 above becomes 14.
         if (crossingMap.getBool(edge)) {
            edgeWeights[index] = (int)(edgeWeights[index] * 0.5D);
         }

         // Edges left at weight 0 do not get the 2 extra units, so shared-variable edges still get
         // no helper.
         if (isPlaceholderNode(this.dataProvider, edge.source()) && edgeWeights[index] > 0) {
            edgeWeights[index] += 2;
         }

         weightCursor.next();
      }

      if (laneSeparators != null) {
         EdgeCursor laneCursor = graph.edges();

         while(laneCursor.ok()) {
            Edge edge = laneCursor.edge();
            int sourceIndex = edge.source().index();
            int targetIndex = edge.target().index();
            // Only edges with both ends inside lanes are scaled; with the default factor 0 they
            // drop to weight 0 and get no helper node.
            if (laneIndices[sourceIndex] != laneIndices[targetIndex] && laneIndices[sourceIndex] >= 0 && laneIndices[targetIndex] >= 0) {
               int edgeIndex = edge.index();
               edgeWeights[edgeIndex] = (int)(edgeWeights[edgeIndex] * this.swimLaneCrossingWeight);
            }

            laneCursor.next();
         }
      }

      // Only edges with a positive weight and two distinct variables get a helper; the others add
      // nothing to the constraint graph.
      NodeCursor edgeNodeCursor = graph.nodes();

      while(edgeNodeCursor.ok()) {
         for(Edge edge = edgeNodeCursor.node().firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
            int index = edge.index();
            int weight = edgeWeights[index];
            if (weight > 0) {
               Node sourceVar = nodeMap[edge.source().index()];
               Node targetVar = nodeMap[edge.target().index()];
               if (sourceVar != targetVar) {
                  // helper node that pulls source and target port towards each other
                  Node helper = constraintGraph.createNode();
                  edgeNodes[index] = helper;
                  // Both helper edges point from the helper to the variables, so the helper lies
                  // left of both, and the cost of the two weighted edges is smallest when the
                  // ports line up.
                  Edge toSource = constraintGraph.createEdge(helper, sourceVar);
                  Edge toTarget = constraintGraph.createEdge(helper, targetVar);
                  weightMap.setInt(toSource, weight);
                  weightMap.setInt(toTarget, weight);
                  // Port offsets are scaled like all other lengths; the larger offset puts its
                  // difference on the opposite end's edge, so the cheapest solution gives
                  // sourceVar + sourceOffset = targetVar + targetOffset.
                  double sourceOffset = COORDINATE_SCALE * graph.getSourcePointRel(edge).getX();
                  double targetOffset = COORDINATE_SCALE * graph.getTargetPointRel(edge).getX();
                  // For example, a source port at +5 and a target port at -5 give 12600 and
                  // -12600, so toTarget gets 25200 and the target center lands 10 units right of
                  // the source center.
                  if (sourceOffset > targetOffset) {
                     int difference = (int)Math.rint(sourceOffset - targetOffset);
                     lengthMap.setInt(toSource, 0);
                     lengthMap.setInt(toTarget, difference);
                  } else {
                     lengthMap.setInt(toSource, (int)Math.rint(targetOffset - sourceOffset));
                     lengthMap.setInt(toTarget, 0);
                  }
               }
            }
         }

         edgeNodeCursor.next();
      }

      // One anchor is shared by all fixed nodes, so their distances to it, and to each other,
      // follow their current x-coordinates.
      if (this.anchorFixedNodes && hasFixedNodes) {
         anchor = constraintGraph.createNode();
         int anchorWeight = this.fixedNodeWeight;
         NodeCursor fixedCursor = graph.nodes();

         while(fixedCursor.ok()) {
            Node fixedNode = fixedCursor.node();
            if (this.isFixedNode(graph, provider, fixedNode, false)) {
               Node nodeVar = nodeMap[fixedNode.index()];
               Node helper = constraintGraph.createNode();
               Edge toAnchor = constraintGraph.createEdge(helper, anchor);
               Edge toNode = constraintGraph.createEdge(helper, nodeVar);
               weightMap.setInt(toAnchor, anchorWeight);
               weightMap.setInt(toNode, anchorWeight);
               // Same helper pattern with the anchor in place of the source: a center x of 10 puts
               // 25200 on toNode, and a negative x puts its absolute value on toAnchor.
               double targetX = COORDINATE_SCALE * graph.getCenterX(fixedNode);
               double origin = 0.0D;
               if (targetX > origin) {
                  int difference = (int)Math.rint(targetX - origin);
                  lengthMap.setInt(toAnchor, 0);
                  lengthMap.setInt(toNode, difference);
               } else {
                  lengthMap.setInt(toAnchor, (int)Math.rint(origin - targetX));
                  lengthMap.setInt(toNode, 0);
               }
            }

            fixedCursor.next();
         }
      }

      if (this.baryCenterMode) {
         // solve once pulled to the left and once pulled to the right, then average both results
         EdgeCursor doubleCursor = constraintGraph.edges();

         while(doubleCursor.ok()) {
            Edge edge = doubleCursor.edge();
            // Every existing weight is doubled before the weight-1 pull edges are added, so for
            // example 40 becomes 80 against each new pull of 1.
            weightMap.setInt(edge, weightMap.getInt(edge) * 2);
            doubleCursor.next();
         }

         // Keeps the pull edges so the second run can redirect them without looking them up again.
         List helperEdges = new ArrayList<>(constraintGraph.N());
         NodeCursor helperCursor = constraintGraph.nodes();

         while(helperCursor.ok()) {
            Node constraintNode = helperCursor.node();
            // Every variable except the borders and the anchor gets a weight-1 pull toward
            // leftBorder.
            if (constraintNode != leftBorder && constraintNode != rightBorder && constraintNode != anchor) {
               Edge edge = constraintGraph.createEdge(leftBorder, constraintNode);
               weightMap.setInt(edge, 1);
               helperEdges.add(edge);
            }

            helperCursor.next();
         }

         int[] leftRanks = new int[constraintGraph.N()];
         // First run, with every variable pulled left.
         RankAssignments.simplex(constraintGraph, Maps.createIndexNodeMap(leftRanks), weightMap, lengthMap);
         if (anchor != null) {
            // The shift is taken from the anchor's rank in this run, so each run is corrected
            // against its own anchor position.
            this.adjustForFixedNodes(graph, layers, provider, -leftRanks[anchor.index()], leftRanks, nodeMap);
         }

         for(int edgeIndex = 0; edgeIndex < helperEdges.size(); ++edgeIndex) {
            Edge edge = (Edge)helperEdges.get(edgeIndex);
            // changeEdge turns each pull edge into one from its variable to rightBorder, so the
            // second run pulls every variable right.
            constraintGraph.changeEdge(edge, edge.target(), rightBorder);
         }

         int[] rightRanks = new int[constraintGraph.N()];
         RankAssignments.simplex(constraintGraph, Maps.createIndexNodeMap(rightRanks), weightMap, lengthMap);
         if (anchor != null) {
            this.adjustForFixedNodes(graph, layers, provider, -rightRanks[anchor.index()], rightRanks, nodeMap);
         }

         // The shift cancels the sum of both runs: with an anchor it removes both anchor ranks,
         // otherwise the smallest rank among leftBorder's targets in each run.
         int minLeft = Integer.MAX_VALUE;
         int minRight = Integer.MAX_VALUE;
         int shift;
         if (anchor != null) {
            shift = -(leftRanks[anchor.index()] + rightRanks[anchor.index()]);
         } else {
            for(Edge edge = leftBorder.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
               int index = edge.target().index();
               minLeft = Math.min(minLeft, leftRanks[index]);
               minRight = Math.min(minRight, rightRanks[index]);
            }

            shift = -(minLeft + minRight);
         }

         NodeCursor placeCursor = graph.nodes();

         while(placeCursor.ok()) {
            Node node = placeCursor.node();
            int index = nodeMap[node.index()].index();
            if (anchor == null || !this.isFixedNode(graph, provider, node, false)) {
               // Multiplying by 1/5040 averages the two runs and undoes the scale; for example
               // ranks 5040 and 10080 with shift 0 give x = 3. Fixed nodes keep their own x when
               // an anchor exists.
               graph.setCenter(node, (leftRanks[index] + rightRanks[index] + shift) * 0.0001984126984126984D, graph.getCenterY(node));
            }

            placeCursor.next();
         }

         if (laneSeparators != null) {
            // Lane 0 reaches past leftBorder by its left inset; for example, a border at 0 with an
            // inset of 10 gives laneLeft[0] = -10.
            laneLeft[0] = (leftRanks[leftBorder.index()] + rightRanks[leftBorder.index()] + shift) * 0.0001984126984126984D - laneLeft[0];

            for(int lane = 0; lane < laneSeparators.length; ++lane) {
               int index = laneSeparators[lane].index();
               // Inner lane bounds are separator coordinates, overwriting the insets laneRight
               // held until now.
               laneRight[lane] = (leftRanks[index] + rightRanks[index] + shift) * 0.0001984126984126984D;
               if (lane > 0) {
                  laneLeft[lane] = laneRight[lane - 1];
               }
            }

            if (laneSeparators.length > 0) {
               laneLeft[laneSeparators.length] = laneRight[laneSeparators.length - 1];
            }

            // += keeps the last lane's right inset and adds the rightBorder coordinate, so that
            // lane reaches past the border by its inset.
            laneRight[laneSeparators.length] += (leftRanks[rightBorder.index()] + rightRanks[rightBorder.index()] + shift) * 0.0001984126984126984D;
         }
      } else {
         int[] ranks = new int[constraintGraph.N()];
         // Single run: the only pull is the weight-1 border edge, besides the edge helpers and the
         // anchor.
         RankAssignments.simplex(constraintGraph, Maps.createIndexNodeMap(ranks), weightMap, lengthMap);
         int shift;
         if (anchor != null) {
            // With an anchor, the anchor's rank maps to x 0, which matches the scaled center x
            // used as helper lengths.
            shift = -ranks[anchor.index()];
            this.adjustForFixedNodes(graph, layers, provider, shift, ranks, nodeMap);
         } else {
            int minRank = Integer.MAX_VALUE;

            // Without an anchor the smallest rank among leftBorder's targets moves to 0.
            for(Edge edge = leftBorder.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
               minRank = Math.min(minRank, ranks[edge.target().index()]);
            }

            shift = -minRank;
         }

         NodeCursor placeCursor = graph.nodes();

         while(placeCursor.ok()) {
            Node node = placeCursor.node();
            if (anchor == null || !this.isFixedNode(graph, provider, node, false)) {
               // Multiplying by 1/2520 undoes COORDINATE_SCALE.
               graph.setCenter(node, (shift + ranks[nodeMap[node.index()].index()]) * 0.0003968253968253968D, graph.getCenterY(node));
            }

            placeCursor.next();
         }

         if (laneSeparators != null) {
            // Lane bounds are derived as in the averaging branch, but from the single run.
            laneLeft[0] = (ranks[leftBorder.index()] + shift) * 0.0003968253968253968D - laneLeft[0];

            for(int lane = 0; lane < laneSeparators.length; ++lane) {
               laneRight[lane] = (ranks[laneSeparators[lane].index()] + shift) * 0.0003968253968253968D;
               if (lane > 0) {
                  laneLeft[lane] = laneRight[lane - 1];
               }
            }

            if (laneSeparators.length > 0) {
               laneLeft[laneSeparators.length] = laneRight[laneSeparators.length - 1];
            }

            laneRight[laneSeparators.length] += (ranks[rightBorder.index()] + shift) * 0.0003968253968253968D;
         }
      }

      // Every node with a lane descriptor gets the computed position and width of its lane, so all
      // nodes of a lane share the same values.
      if (laneSeparators != null) {
         for(int layerIndex = 0; layerIndex < layers.size(); ++layerIndex) {
            int position = 0;

            for(ListCell cell = layers.getLayer(layerIndex).getList().firstCell(); cell != null; cell = cell.succ()) {
               Node node = (Node)cell.getInfo();
               positions[node.index()] = position++;
               SwimLaneDescriptor laneDescriptor = this.dataProvider.getNodeData(node).getSwimLaneDescriptor();
               if (laneDescriptor != null) {
                  int laneIndex = laneDescriptor.getComputedLaneIndex();
                  laneDescriptor.setComputedLanePosition(laneLeft[laneIndex]);
                  laneDescriptor.setComputedLaneWidth(laneRight[laneIndex] - laneLeft[laneIndex]);
               }
            }
         }
      }

      // Clearing the per-call fields makes later getMinDistance calls outside this method see no
      // provider or calculator.
      this.dataProvider = null;
      this.distanceCalculator = null;
   }

   // Moves fixed nodes to their original x-coordinates and shifts the other nodes of their layers accordingly.
   private void adjustForFixedNodes(LayoutGraph graph, Layers layers, LayoutDataProvider provider, int shift, int[] ranks, Node[] nodeMap) {
      // Without exact placement the simplex result is kept as is.
      if (!this.exactPlacementEnforced) {
         return;
      }

      for(int layerIndex = 0; layerIndex < layers.size(); ++layerIndex) {
         Layer layer = layers.getLayer(layerIndex);
         ListCell previousFixed = null;
         int previousDelta = 0;

         for(ListCell cell = layer.getList().firstCell(); cell != null; cell = cell.succ()) {
            Node node = (Node)cell.getInfo();
            if (this.isFixedNode(graph, provider, node, false)) {
               // delta is how far the fixed node must move to reach its rounded scaled center x,
               // measured against the shifted rank.
               int delta = (int)Math.rint(graph.getCenterX(node) * COORDINATE_SCALE) - (shift + ranks[nodeMap[node.index()].index()]);
               if (delta != 0 || previousDelta != 0) {
                  // First fixed node: if it moves left, every node before it moves by the same
                  // delta; if it moves right, those nodes stay where they are.
                  if (previousFixed == null) {
                     if (delta < 0) {
                        for(ListCell between = layer.getList().firstCell(); between != cell; between = between.succ()) {
                           ranks[nodeMap[((Node)between.getInfo()).index()].index()] += delta;
                        }
                     }
                  } else {
                     // A drop in delta compresses the nodes between the two fixed nodes; a rise
                     // with positive previousDelta shifts them right by previousDelta plus half
                     // the rise.
                     int deltaChange = delta - previousDelta;
                     if (deltaChange < 0) {
                        int count = 1;
                        // start is the previous fixed node's rank before its own move, and end is
                        // this node's rank before its move.
                        int start = ranks[nodeMap[((Node)previousFixed.getInfo()).index()].index()] - previousDelta;
                        int end = ranks[nodeMap[node.index()].index()];

                        for(ListCell between = previousFixed.succ(); between != cell; ++count) {
                           Node betweenNode = (Node)between.getInfo();
                           double ratio = (double)(ranks[nodeMap[betweenNode.index()].index()] - start) / (end - start);
                           // Maps the nodes linearly between the new ends; for start 0, end 100, a
                           // node at 50, previousDelta 10 and delta -20 it becomes 10 + round(0.5
                           // × 70) = 45.
                           ranks[nodeMap[betweenNode.index()].index()] = start + previousDelta + (int)Math.rint(ratio * (end + delta - (start + previousDelta)));
                           between = between.succ();
                        }
                     } else if (previousDelta > 0) {
                        int move = previousDelta + deltaChange / 2;

                        for(ListCell between = previousFixed.succ(); between != cell; between = between.succ()) {
                           ranks[nodeMap[((Node)between.getInfo()).index()].index()] += move;
                        }
                     }
                  }

                  // After this, the fixed node's shifted rank equals its rounded target.
                  ranks[nodeMap[node.index()].index()] += delta;
               }

               previousDelta = delta;
               previousFixed = cell;
            }
         }

         // Nodes after the last fixed node follow only a rightward move; a leftward move leaves
         // them in place.
         if (previousDelta > 0 && previousFixed != null) {
            for(ListCell cell = previousFixed.succ(); cell != null; cell = cell.succ()) {
               ranks[nodeMap[((Node)cell.getInfo()).index()].index()] += previousDelta;
            }
         }
      }
   }

   /**
    * Rounds a fractional weight, such as a tightness-scaled lane weight, to the int weight the
    * edge map stores.
    */
   private final void addConstraintEdge(Node source, Node target, double minLength, double weight, Graph graph, EdgeMap weightMap, EdgeMap lengthMap) {
      this.addWeightedEdge(source, target, minLength, (int)Math.rint(weight), graph, weightMap, lengthMap);
   }

   /**
    * Length is rounded up after scaling, so a gap is never smaller than requested; for example
    * 0.0005 becomes ceil(1.26) = 2.
    */
   private final void addWeightedEdge(Node source, Node target, double minLength, int weight, Graph graph, EdgeMap weightMap, EdgeMap lengthMap) {
      Edge edge = graph.createEdge(source, target);
      weightMap.setInt(edge, weight);
      lengthMap.setInt(edge, (int)Math.ceil(COORDINATE_SCALE * minLength));
   }

   /**
    * A null left or right node asks for the gap to a border or separator rather than to a
    * neighbour.
    */
   protected double getMinDistance(LayoutGraph graph, Layer layer, Node left, Node right) {
      // Two sequence-fixed neighbours get no gap under exact placement; this reads the provider
      // stored by assignSequenceCoordinates.
      if (this.exactPlacementEnforced && left != null && right != null && this.isFixedNode(graph, this.dataProvider, left, false) && this.isFixedNode(graph, this.dataProvider, right, false)) {
         return 0.0D;
      } else {
         // A missing calculator or a negative result both give a gap of 0.
         if (this.distanceCalculator != null) {
            double minDistance = this.distanceCalculator.getMinDistance(graph, layer, this.dataProvider, left, right);
            if (minDistance >= 0.0D) {
               return minDistance;
            }
         }

         return 0.0D;
      }
   }
}
