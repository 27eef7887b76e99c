package y.util;

/**
 * Persistence strategy for the properties of one object.
 * @see y.util.GlobalProperties#addObjectStore(Object, ObjectStore)
 */
public interface ObjectStore {

	/**
	 * Writes the properties of <code>propertiesHolder</code> to <code>props</code>.
	 */
	void store(Object propertiesHolder, GlobalProperties props, ObjectStringConverter converter);

	/**
	 * Reads the properties of <code>propertiesHolder</code> back from <code>props</code>.
	 */
	void restore(Object propertiesHolder, GlobalProperties props, ObjectStringConverter converter);
}
