package y.base;

/**
 * A cell of a {@link YList}. A cell removed from its list keeps its links to
 * its former neighbours.
 */
public class ListCell {

	ListCell next;
	ListCell prev;
	Object info;

	ListCell(Object info) {
		this.info = info;
	}

	/** Returns the next cell, or <code>null</code> at the end of the list. */
	public ListCell succ() {
		return next;
	}

	/** Returns the previous cell, or <code>null</code> at the start of the list. */
	public ListCell pred() {
		return prev;
	}

	public Object getInfo() {
		return info;
	}

	public void setInfo(Object info) {
		this.info = info;
	}
}
