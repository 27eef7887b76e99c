/*
 * Keeps one attribute per Record in slot index of that record's values array, so one object serves
 * as both an edge map and a node map. Each accessor reads or writes that slot directly. If the
 * array is too short, the accessor asks the shared RecordTable to grow the record by growthStep
 * and then retries, except get, which returns null. Primitive reads turn an empty slot into false,
 * 0 or 0.0.
 */
package y.base;

/**
 * Indexed EdgeMap (and NodeMap) with given name and cached access for some Integers.
 */
final class IndexedEdgeMap implements EdgeMap, NodeMap {

	int        index;
	RecordTable store;
	String     name;
	boolean    sealed = false;
	
	/**
	 * Entry i holds i here and -i in negativeCache, so cached values span -126 to 126.
	 */
	static final Integer [] positiveCache = new Integer[127];
	static final Integer [] negativeCache = new Integer[127];
	
	static {
		for( int i = positiveCache.length - 1; i >= 0; --i)	{
			positiveCache[i] = new Integer( i );
		}
		
		for( int i = negativeCache.length - 1; i >= 0; --i)	{
			negativeCache[i] = new Integer( -i );
		}
	}
	
	IndexedEdgeMap(int index, String name, RecordTable store) {
		this.index = index;
		this.name  = name;
		this.store = store;
	}
	
	public void set( Object edge, Object obj ) {
		try {	((Record)edge).values[index] = obj; }
		catch(IndexOutOfBoundsException abe) {
			Record rec = ((Record)edge);
			// Grows the record from its current length by growthStep, then the recursive call
			// repeats the write against the longer array.
			store.grow( rec, rec.values.length, store.growthStep );
			set( edge, obj );
		}
	}
	
	public Object get( Object edge ) {
		try { return ((Record)edge).values[index]; }
		catch (IndexOutOfBoundsException abe) {
			Record rec = ((Record)edge);
			store.grow( rec, rec.values.length, store.growthStep );
			// The slot lay past the old array end, so it was never written, and null is the answer
			// without a retry.
			return null; 
		}
	}
	
	public void setBool(Object edge, boolean val) {
		try { ((Record)edge).values[index] = val ? Boolean.TRUE : Boolean.FALSE ; }
		catch (IndexOutOfBoundsException abe) {
			Record rec = ((Record)edge);
			store.grow( rec, rec.values.length, store.growthStep );
			setBool( edge, val );
		}
	}

	public boolean getBool(Object edge) {
		try {
			Object obj = ((Record)edge).values[index];
			// An empty slot reads as false; a non-Boolean value here throws ClassCastException.
			return (obj == null) ? false : ((Boolean)obj).booleanValue();
		}catch (IndexOutOfBoundsException abe) {
			Record rec = ((Record)edge);
			store.grow( rec, rec.values.length, store.growthStep );
			return getBool( edge ); 
		}
	}
	
	public void setInt( Object edge, int val ) {
		try {
			if( val >= 0 ) {
				if( val < positiveCache.length )
					((Record)edge).values[index] = positiveCache[val];
				else
					((Record)edge).values[index] = new Integer( val );
			} else {
				// For example, -126 passes the test and uses negativeCache[126], while -127 fails
				// it and gets a new Integer.
				if( val > -negativeCache.length )
					((Record)edge).values[index] = negativeCache[-val];
				else
					((Record)edge).values[index] = new Integer( val );
			}
		} catch (IndexOutOfBoundsException abe) {
			Record rec = ((Record)edge);
			store.grow( rec, rec.values.length, store.growthStep );
			setInt( edge, val );
		}
	}

	public int getInt(Object edge) {
		try { 
			Object obj = ((Record)edge).values[index];
			// Any Number is accepted, so a Double stored by setDouble is truncated, for example
			// 2.7 reads as 2.
			return (obj == null) ? 0  :  ((Number)obj).intValue();
		} catch (IndexOutOfBoundsException abe) {
			Record rec = ((Record)edge);
			store.grow( rec, rec.values.length, store.growthStep );
			return getInt( edge ); 
		}
	}

	public void setDouble(Object edge, double val ) {
		try { ((Record)edge).values[index] = new Double(val) ;}
		catch (IndexOutOfBoundsException abe) {
			Record rec = ((Record)edge);
			store.grow( rec, rec.values.length, store.growthStep );
			setDouble( edge, val ); 
		}
	}
	
	public double getDouble(Object edge) {
		try { 
			Object obj = ((Record)edge).values[index];
			return (obj == null) ? 0.0d  :  ((Number)obj).doubleValue();
		}catch (IndexOutOfBoundsException abe) {
			Record rec = ((Record)edge);
			store.grow( rec, rec.values.length, store.growthStep );
			return getDouble( edge ); 
		}
	}

	public String toString() {
		return getClass() + " : " + name + " : " + index;
	}
	
	public boolean getSealed() {
		return sealed;
	}

	public void seal() {
		// Only sets the flag; none of this class's accessors check it.
		this.sealed = true;
	}
	
}
