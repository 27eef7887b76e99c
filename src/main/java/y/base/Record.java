package y.base;

/**
 * An element of a {@link RecordList}: it is linked to its neighbours in the list
 * and holds the values of the indexed maps in its slots.
 */
class Record {

	Record next;
	Record prev;

	/** position among the present nodes or edges of the graph; see {@link Graph} */
	int index;

	/** map values, indexed by map index; grown by the owning {@link RecordTable} */
	Object[] values = new Object[0];

	Record getNext() {
		return next;
	}

	Record getPrev() {
		return prev;
	}

	void setNext(Record next) {
		this.next = next;
	}

	void setPrev(Record prev) {
		this.prev = prev;
	}
}
