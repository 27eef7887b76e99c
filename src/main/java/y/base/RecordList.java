package y.base;

//=========================================================================
//                     R E C O R D   L I S T 
//=========================================================================

/**
 * a doubly linked list of Record objects where objects can be
 * inserted and removed in O(1) complexity.
 * here a Record may also Edge or Node objects 
 */
class RecordList {

	private Record head;
	private Record tail;
	private int size;

	/**
	 * Creates an empty list.
	 */
	public RecordList() {
		head = null;
		tail = null;
		size = 0;
	}

	/**
	 * Returns the number of elements in this list.
	 * 
	 * @return the number of elements in this list.
	 */
	public int getSize() {
		return size;
	}

	/**
	 * Returns <CODE>true</CODE> if this list contains no elements.
	 * 
	 * @return <CODE>true</CODE> if this list contains no elements
	 */
	boolean isEmpty() {
		return size == 0;
	}

	/**
	 * Returns the element at the front of this list.
	 * 
	 * @return Record
	 */
	Record getHead() {
		return head;
	}

	/**
	 * Returns the element at the back of this list.
	 * 
	 * @return Record
	 */
	Record getTail() {
		return tail;
	}

	/**
	 * Returns the successor of the specified element, or <codeph>null</codeph> if there is no such
	 * element.
	 * 
	 * @param record the element for which the successor is to be returned. 
	 * @return Record element
	 */
	Record getNext(Record record) {
		return record.getNext();
	}

	/**
	 * Returns the predecessor of the specified element, or <codeph>null</codeph> if there is no such
	 * element.
	 * 
	 * @param record the element for which the predecessor is to be returned. 
	 * @return Record element
	 */
	Record getPrev(Record record) {
		return record.getPrev();
	}

	/**
	 * Appends the specified element to the end of the list.
	 * 
	 * @param record
	 */
	public void append(Record record) {
		size++;

		record.setPrev(tail);
		record.setNext(null);

		if (tail != null) {
			tail.setNext(record);
			tail = record;
		} else {
			head = record;
			tail = record;
		}
	}
	
	/**
	 * Inserts the specified element on either side of a reference-element.
	 * 
	 * @param record	item to be added
	 * @param reference target record 
	 * @param direction determines way to put new record. 
	 */
	void insert(Record record, Record reference, int direction) {
		if (reference == null) {
			append(record);
			return;
		}

		if (direction == 1) {
			// insert before reference
			Record temp = reference.getPrev();

			if (temp != null) {
				temp.setNext(record);
			} else {
				head = record;
			}

			record.setPrev(temp);
			record.setNext(reference);
			reference.setPrev(record);
		} else {
			// insert after reference
			Record temp = reference.getNext();

			if (temp != null) {
				temp.setPrev(record);
			} else {
				tail = record;
			}

			record.setNext(temp);
			record.setPrev(reference);
			reference.setNext(record);
		}

		size++;
	}
	
	/**
	 *	Removes the specified element.
	 * 
	 * @param record
	 */
	void remove(Record record) {
		Record n = record.getNext();
		Record p = record.getPrev();

		size--;

		if (n != null) {
			n.setPrev(p);
		} else {
			tail = p;
		}

		if (p != null) {
			p.setNext(n);
		} else {
			head = n;
		}
	}

	/**
	 * Returns the first element of the list.
	 * 
	 * @return Record
	 */
	Record getFirst() {
		return head;
	}

	/**
	 * Returns the last element of the list.
	 * 
	 * @return Record
	 */
	Record getLast() {
		return tail;
	}

	/**
	 * Returns true if this list contains the specified element.
	 * 
	 *	@param record element whose presence in this List is to be tested.
	 * @return <tt>true</tt> if the specified element is present; <tt>false</tt> otherwise.
	 */
	boolean contains(Record record) {
		return indexOf(record) > -1;
	}

	/**
	 * Returns the index in this list of the first occurence of the specified element, or 
	 * -1 if the list does not contain this element.
	 * 
	 * @param record - element to search for
	 * @return int an index, must be <= size
	 */
	int indexOf(Record record) {
		int i = 0;

		for (Record n = head; n != null; n = n.getNext()) {
			if (n == record) {
				return i;
			}
			i++;
		}

		return -1;
	}

	/**
	 * Returns the element at the specified position in this list.
	 * 
	 * @param i int index
	 * @return Record
	 */
	Record getAt(int i) {
		Record n = head;
		for (int j = 0; j < i; j++) {
			n = n.getNext();
		}

		return n;
	}

	/**
	 * Removes all of the elements from this list.
	 */
	void clear() {
		head = tail = null;
		size = 0;
	}

	/**
	 * @return a new instance of a list Cursor over this structure.
	 */
	Cursor cursor() {
		return new ListCursor();
	}

	/**
	 * @see y.base.RecordList
	 */
	class ListCursor implements Cursor {
		private Record position;

		ListCursor() {
			this.position = head;
		}

		public boolean ok() {
			return position != null;
		}

		public void next() {
			position = position.next;
		}

		public void prev() {
			position = position.prev;
		}

		public void toLast() {
			position = tail;
		}

		public void toFirst() {
			position = head;
		}

		public int size() {
			return size;
		}

		public Object current() {
			return position;
		}

		public Node node() {
			return (Node) position;
		}

		public Edge edge() {
			return (Edge) position;
		}

		public void cyclicNext() {
			next();
			if (!ok())
				toFirst();
		}

		public void cyclicPrev() {
			prev();
			if (!ok())
				toLast();
		}
	}
}
