package y.base;

/**
 * A data provider whose values can be set.
 * Unset keys give <code>null</code>, 0, 0.0 and <code>false</code>.
 */
public interface DataMap extends DataProvider {

	void set(Object dataHolder, Object value);

	void setInt(Object dataHolder, int value);

	void setDouble(Object dataHolder, double value);

	void setBool(Object dataHolder, boolean value);
}
