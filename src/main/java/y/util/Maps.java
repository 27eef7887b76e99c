/*
 * Wraps a caller's primitive array as a node or edge map: each key's index() picks the array slot,
 * and reflective java.lang.reflect.Array calls do every read and write. That lets one class serve
 * int, double and boolean arrays alike.
 */
package y.util;

import java.lang.reflect.Array;

import y.base.EdgeMap;
import y.base.Edge;
import y.base.Node;
import y.base.NodeMap;

/**
 * Maps over the caller's arrays, indexed by the <code>index()</code> of nodes or edges.
 * Writes go to the array.
 */
public class Maps {

    private Maps() {
    }

    public static NodeMap createIndexNodeMap(int[] data) {
        return new IndexMap(data);
    }

    public static NodeMap createIndexNodeMap(double[] data) {
        return new IndexMap(data);
    }

    public static NodeMap createIndexNodeMap(boolean[] data) {
        return new IndexMap(data);
    }

    public static EdgeMap createIndexEdgeMap(boolean[] data) {
        return new IndexMap(data);
    }

    /** A map over an array of primitives. */
    private static final class IndexMap implements NodeMap, EdgeMap {
        /**
         * Typed as Object so that the same reflective calls work for int[], double[] and
         * boolean[]. The reference is stored as given.
         */
        private final Object array;

        IndexMap(Object array) {
            this.array = array;
        }

        /**
         * Any key that is not a Node is cast to Edge, so other keys throw ClassCastException. An
         * index past the array's end throws ArrayIndexOutOfBoundsException.
         */
        private static int index(Object key) {
            return key instanceof Node ? ((Node) key).index() : ((Edge) key).index();
        }

        public Object get(Object key) {
            return Array.get(array, index(key));
        }

        public int getInt(Object key) {
            return Array.getInt(array, index(key));
        }

        public double getDouble(Object key) {
            // Array.getDouble widens, so over an int array a stored 3 comes back as 3.0. Over a
            // boolean array it throws IllegalArgumentException.
            return Array.getDouble(array, index(key));
        }

        public boolean getBool(Object key) {
            return Array.getBoolean(array, index(key));
        }

        public void set(Object key, Object value) {
            // The wrapper value is unwrapped into the array slot. A wrapper that does not fit the
            // array's element type throws IllegalArgumentException.
            Array.set(array, index(key), value);
        }

        public void setInt(Object key, int value) {
            Array.setInt(array, index(key), value);
        }

        public void setDouble(Object key, double value) {
            Array.setDouble(array, index(key), value);
        }

        public void setBool(Object key, boolean value) {
            Array.setBoolean(array, index(key), value);
        }
    }
}
