package y.base;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A doubly linked list of {@link ListCell}s that hold arbitrary objects.
 * A removed cell keeps its links, so a caller can step on from it, and it can be
 * linked in again with {@link #addLastCell(ListCell)}.
 */
public class YList extends AbstractCollection {

	private ListCell firstCell;
	private ListCell lastCell;
	private int size;

	public YList() {
	}

	/**
	 * Creates a list holding the elements of the given collection in its order.
	 */
	public YList(Collection c) {
		addAll(c);
	}

	public int size() {
		return size;
	}

	public boolean isEmpty() {
		return size == 0;
	}

	/** Appends the given object. */
	public boolean add(Object o) {
		addLast(o);
		return true;
	}

	/** Inserts the given object at the head and returns its cell. */
	public ListCell addFirst(Object o) {
		return firstCell == null ? addLast(o) : insertBefore(o, firstCell);
	}

	/** Appends the given object and returns its cell. */
	public ListCell addLast(Object o) {
		ListCell c = new ListCell(o);
		addLastCell(c);
		return c;
	}

	/** Links the given (detached) cell in at the tail. */
	public void addLastCell(ListCell c) {
		c.next = null;
		c.prev = lastCell;
		if (lastCell != null) {
			lastCell.next = c;
		} else {
			firstCell = c;
		}
		lastCell = c;
		size++;
	}

	/** Inserts the given object before the cell <code>ref</code> and returns its cell. */
	public ListCell insertBefore(Object o, ListCell ref) {
		ListCell c = new ListCell(o);
		c.next = ref;
		c.prev = ref.prev;
		if (ref.prev != null) {
			ref.prev.next = c;
		} else {
			firstCell = c;
		}
		ref.prev = c;
		size++;
		return c;
	}

	/** Appends the elements the cursor yields from its position on. */
	public void addAll(YCursor c) {
		for (; c.ok(); c.next()) {
			add(c.current());
		}
	}

	public void clear() {
		firstCell = lastCell = null;
		size = 0;
	}

	public ListCell firstCell() {
		return firstCell;
	}

	public ListCell lastCell() {
		return lastCell;
	}

	/** Returns the cell after the given one, or <code>null</code>. */
	public ListCell succCell(ListCell c) {
		return c.next;
	}

	public Object first() {
		return firstCell.info;
	}

	public Object last() {
		return lastCell.info;
	}

	/** Removes and returns the head element. */
	public Object pop() {
		return removeCell(firstCell);
	}

	/** Removes and returns the tail element. */
	public Object popLast() {
		return removeCell(lastCell);
	}

	public Object elementAt(int i) {
		ListCell c = firstCell;
		for (; i > 0; i--) {
			c = c.next;
		}
		return c.info;
	}

	/** Removes the first occurrence of the given object. */
	public boolean remove(Object o) {
		for (ListCell c = firstCell; c != null; c = c.next) {
			if (o == null ? c.info == null : o.equals(c.info)) {
				removeCell(c);
				return true;
			}
		}
		return false;
	}

	/**
	 * Unlinks the given cell and returns its element. The cell keeps its links
	 * to its former neighbours.
	 */
	public Object removeCell(ListCell c) {
		if (c.prev != null) {
			c.prev.next = c.next;
		} else {
			firstCell = c.next;
		}
		if (c.next != null) {
			c.next.prev = c.prev;
		} else {
			lastCell = c.prev;
		}
		size--;
		return c.info;
	}

	/** Removes the element under the given cursor of this list. */
	public void removeAt(YCursor c) {
		removeCell(((CellCursor) c).cell);
	}

	public YCursor cursor() {
		return new CellCursor(firstCell);
	}

	/** Sorts the elements by the given comparator; the cells stay. */
	public void sort(Comparator comp) {
		Object[] a = toArray();
		Arrays.sort(a, comp);
		ListCell c = firstCell;
		for (int i = 0; i < a.length; i++, c = c.next) {
			c.info = a[i];
		}
	}

	public Iterator iterator() {
		return new Iterator() {
			ListCell c = firstCell;

			public boolean hasNext() {
				return c != null;
			}

			public Object next() {
				if (c == null) {
					throw new NoSuchElementException();
				}
				Object o = c.info;
				c = c.next;
				return o;
			}
		};
	}

	/**
	 * A cursor over the cells of a list; it steps on from a removed cell, and back from past the end.
	 */
	static class CellCursor implements NodeCursor, EdgeCursor {
		ListCell cell;
		ListCell left; // the cell last stepped from, to step back to from past the end

		CellCursor(ListCell cell) {
			this.cell = cell;
		}

		public boolean ok() {
			return cell != null;
		}

		public void next() {
			left = cell;
			cell = cell.next;
		}

		public void prev() {
			cell = cell != null ? cell.prev : left;
		}

		public Object current() {
			return cell.info;
		}

		public Node node() {
			return (Node) cell.info;
		}

		public Edge edge() {
			return (Edge) cell.info;
		}
	}
}
