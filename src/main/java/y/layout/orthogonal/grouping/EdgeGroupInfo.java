package y.layout.orthogonal.grouping;

/**
 * The grouping of one edge end. Edge ends at a node that share one instance form a group.
 */
public class EdgeGroupInfo {

	private boolean grouped;
	private boolean vertical;
	private boolean rigid;
	private boolean fixed;

	/**
	 * @param grouped  whether the edge end takes part in grouping at all.
	 * @param vertical whether the group splits into in-edges and out-edges (true) or takes all
	 *                 edges of the node (false, horizontal).
	 * @param rigid    whether the opposite nodes of the group are connected along shared trajectories.
	 * @param fixed    whether the port direction of the group's edges is fixed.
	 */
	public EdgeGroupInfo(boolean grouped, boolean vertical, boolean rigid, boolean fixed) {
		this.grouped = grouped;
		this.vertical = vertical;
		this.rigid = rigid;
		this.fixed = fixed;
	}

	public boolean isGrouped() {
		return grouped;
	}

	public boolean isVertical() {
		return vertical;
	}

	public boolean isRigid() {
		return rigid;
	}

	public boolean isFixed() {
		return fixed;
	}
}
