package y.util;

import y.base.DataMap;
import y.base.DataProvider;
import y.base.Graph;

/**
 * Takes the place of the data provider registered under a key: values set in the given map
 * win, the others come from the provider it replaced. {@link #unwrap()} puts that one back.
 */
public class WrappedObjectDataProvider extends DataProviderAdapter {

    private final DataMap map;
    private final Graph graph;
    private final Object key;
    private final DataProvider wrapped;

    public WrappedObjectDataProvider(DataMap map, Graph graph, Object key) {
        this.map = map;
        this.graph = graph;
        this.key = key;
        this.wrapped = graph.getDataProvider(key);
        graph.addDataProvider(key, this);
    }

    public Object get(Object dataHolder) {
        Object value = map.get(dataHolder);
        if (value == null && wrapped != null) {
            value = wrapped.get(dataHolder);
        }
        return value;
    }

    /** Registers the replaced data provider again (or none, if there was none). */
    public void unwrap() {
        if (wrapped != null) {
            graph.addDataProvider(key, wrapped);
        } else {
            graph.removeDataProvider(key);
        }
    }
}
