package y.layout;

/**
 * Keys that allow to set PortConstraint for edges.
 * @see y.layout.PortConstraint
 */
public interface PortConstraintKeys {
  /**
   * Key to be used as <code>DataProvider</code> identifier
   * to provide a PortConstraint at an edge's source point.
   * @see PortConstraint
   */
  public static final Object SOURCE_PORT_CONSTRAINT_KEY =
      "y.layout.PortConstraintKeys.PortConstraintKeys.SPC_KEY";

  /**
   * Key to be used as <code>DataProvider</code> identifier
   * to provide a PortConstraint at an edge's target point.
   * @see PortConstraint
   */
  public static final Object TARGET_PORT_CONSTRAINT_KEY =
      "y.layout.PortConstraintKeys.PortConstraintKeys.TPC_KEY";

  /**
   * Key to be used as <code>DataProvider</code> identifier
   * to provide edge group IDs for the source point.
   * All edges at one node that carry the same group ID at the source will be grouped together,
   * i.e. they will connect on the same side of the node.
   */
  public static final Object SOURCE_GROUPID_KEY = "y.layout.PortConstraintKeys.SOURCE_GROUPID_KEY";
  /**
   * Key to be used as <code>DataProvider</code> identifier
   * to provide edge group IDs for the target point.
   * All edges at one node that carry the same group id at the target will be grouped together,
   * i.e. they will connect on the same side of the node.
   */
  public static final Object TARGET_GROUPID_KEY = "y.layout.PortConstraintKeys.TARGET_GROUPID_KEY";
}
