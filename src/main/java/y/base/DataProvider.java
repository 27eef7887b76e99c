package y.base;

/**
 * Read access to values associated with keys, such as nodes or edges.
 */
public interface DataProvider {

	Object get(Object dataHolder);

	int getInt(Object dataHolder);

	double getDouble(Object dataHolder);

	boolean getBool(Object dataHolder);
}
