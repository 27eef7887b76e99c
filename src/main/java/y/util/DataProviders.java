package y.util;

import y.base.DataProvider;

/**
 * Factory methods for data providers.
 */
public class DataProviders {

    private DataProviders() {
    }

    /** Returns a data provider that gives <code>value</code> for every key. */
    public static DataProvider createConstantDataProvider(final Object value) {
        return new DataProviderAdapter() {
            public Object get(Object dataHolder) {
                return value;
            }
        };
    }

    /** Returns a data provider whose boolean values are the negation of those of <code>dp</code>. */
    public static DataProvider createNegatedDataProvider(final DataProvider dp) {
        return new DataProviderAdapter() {
            public boolean getBool(Object dataHolder) {
                return !dp.getBool(dataHolder);
            }
        };
    }
}
