package rs.lib;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Key to value, keys in the order they were first set.
 */
public class IndexedArray {
    private final LinkedHashMap<Object, Object> myMap = new LinkedHashMap<Object, Object>();

    public void setItem(Object key, Object value) {
        myMap.put(key, value);
    }

    public Object getItem(Object key) {
        return myMap.get(key);
    }

    public Set<Object> getKeys() {
        return myMap.keySet();
    }
}
