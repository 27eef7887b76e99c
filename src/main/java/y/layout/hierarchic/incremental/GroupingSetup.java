/*
 * The constructor takes a layout graph and a grouping but does nothing with them.
 */
package y.layout.hierarchic.incremental;

import y.layout.LayoutGraph;
import y.layout.grouping.Grouping;

class GroupingSetup {
  public GroupingSetup(LayoutGraph graph, Grouping grouping) {
  }
}
