package y.util;

/**
 * Converts values to strings and back, as property values are kept as strings.
 */
public interface ObjectStringConverter {

	/**
	 * Returns the string form of <code>value</code>, which is of the given type (a primitive
	 * class token stands for its wrapper).
	 */
	String convertToString(Object value, Class type);

	/**
	 * Returns the value of the given type that <code>value</code> is the string form of.
	 */
	Object convertToObject(String value, Class type);
}
