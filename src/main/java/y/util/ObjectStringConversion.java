package y.util;

/**
 * The default conversion of strings, booleans and numbers (byte, int, float, double) to strings and back.
 */
public class ObjectStringConversion implements ObjectStringConverter {

	private static final ObjectStringConversion instance = new ObjectStringConversion();

	/**
	 * Returns the shared default conversion.
	 */
	public static ObjectStringConversion getInstance() {
		return instance;
	}

	public String convertToString(Object value, Class type) {
		return String.valueOf(value);
	}

	public Object convertToObject(String value, Class type) {
		if (type == String.class) {
			return value;
		} else if (type == Boolean.class || type == boolean.class) {
			return Boolean.valueOf(value);
		} else if (type == Byte.class || type == byte.class) {
			return Byte.valueOf(value);
		} else if (type == Integer.class || type == int.class) {
			return Integer.valueOf(value);
		} else if (type == Float.class || type == float.class) {
			return Float.valueOf(value);
		} else if (type == Double.class || type == double.class) {
			return Double.valueOf(value);
		}
		throw new IllegalArgumentException("No conversion for " + type); //$NON-NLS-1$
	}
}
