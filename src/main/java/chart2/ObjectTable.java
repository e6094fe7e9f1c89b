package chart2;

import java.util.ArrayList;

/**
 * A style table of the document: ids mapped to style objects, in the order they were put. A key
 * that is put again keeps its place and takes the new value; a new key goes to the end.
 */
public class ObjectTable {

    /**
     * Parallel lists: the key at index i belongs to the value at index i, so every change must
     * touch both.
     */
    private final ArrayList keys = new ArrayList();
    private final ArrayList values = new ArrayList();

    public final void put(String key, Object value) {
        // Keys are found by equals in a linear scan.
        int index = keys.indexOf(key);
        if (index >= 0) {
            values.set(index, value);
        } else {
            keys.add(key);
            values.add(value);
        }
    }

    public final Object get(String key) {
        int index = keys.indexOf(key);
        return index < 0 ? null : values.get(index);
    }

    public final String keyAt(int index) {
        return (String) keys.get(index);
    }

    public final Object valueAt(int index) {
        return values.get(index);
    }

    /** The key of the first value equal to the given one, or null. */
    public final String keyOf(Object value) {
        // Values are compared with equals, so of two equal style objects the earlier key is
        // returned.
        int index = values.indexOf(value);
        return index < 0 ? null : (String) keys.get(index);
    }

    /** Removes the first entry with the key. */
    public final void remove(String key) {
        int index = keys.indexOf(key);
        if (index >= 0) {
            keys.remove(index);
            values.remove(index);
        }
    }

    public final int size() {
        return keys.size();
    }

    public final void clear() {
        keys.clear();
        values.clear();
    }
}
