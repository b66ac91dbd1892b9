/*
 * Stand-in for the platform's cache factory: one local memory cache per region and name.
 */
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {
    private static final CacheFactory COMMON = new CacheFactory();

    private final Map<String, LocalMemoryCache> caches = new ConcurrentHashMap<>();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public LocalMemoryCache $getOrCreateLocalMemoryCache(String region, String name, CacheConfigInfo config) {
        return caches.computeIfAbsent(region + "/" + name, k -> new LocalMemoryCache());
    }
}
