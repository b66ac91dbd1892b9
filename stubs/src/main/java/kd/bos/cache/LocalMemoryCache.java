/*
 * Stand-in for the platform's local memory cache: a map.
 */
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalMemoryCache {
    private final Map<String, Object> items = new ConcurrentHashMap<>();

    public Object get(String key) {
        return items.get(key);
    }

    public void put(String key, Object value) {
        items.put(key, value);
    }

    public void clear() {
        items.clear();
    }
}
