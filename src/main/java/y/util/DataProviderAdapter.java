package y.util;

import y.base.DataProvider;

/**
 * A data provider that answers <code>null</code>, 0, 0.0 and <code>false</code> for every key.
 * Subclasses override the getters they serve.
 */
public class DataProviderAdapter implements DataProvider {

    public Object get(Object dataHolder) {
        return null;
    }

    public int getInt(Object dataHolder) {
        return 0;
    }

    public double getDouble(Object dataHolder) {
        return 0;
    }

    public boolean getBool(Object dataHolder) {
        return false;
    }
}
