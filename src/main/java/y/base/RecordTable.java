package y.base;

import java.util.Arrays;
import java.util.BitSet;

/**
 * Hands out the map indexes of one kind of records and grows the records' value slots.
 */
class RecordTable {

	int growthStep = 4;

	private final BitSet used = new BitSet();

	/**
	 * Grows the value slots of the given record by <code>step</code>.
	 */
	void grow(Record rec, int currentLength, int step) {
		rec.values = Arrays.copyOf(rec.values, currentLength + step);
	}

	/**
	 * Returns a map index that no live map uses.
	 */
	int allocate() {
		int index = used.nextClearBit(0);
		used.set(index);
		return index;
	}

	/**
	 * Frees the given map index and clears its slot in the given records.
	 */
	void release(int index, RecordList present, java.util.Collection absent) {
		used.clear(index);
		for (Record r = present.getFirst(); r != null; r = r.getNext()) {
			clear(r, index);
		}
		for (java.util.Iterator it = absent.iterator(); it.hasNext();) {
			clear((Record) it.next(), index);
		}
	}

	private static void clear(Record r, int index) {
		if (index < r.values.length) {
			r.values[index] = null;
		}
	}
}
