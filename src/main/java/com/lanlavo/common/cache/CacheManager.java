package com.lanlavo.common.cache;

import com.lanlavo.common.cache.redis.RedisCache;
import com.lanlavo.common.constants.CacheName;

/**
 * Gives the named caches. Each cache is a Redis hash under the cache's name.
 */
public final class CacheManager {

    private static final CacheManager INSTANCE = new CacheManager();

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public Cache getCache(CacheName cacheName) {
        // A new RedisCache each call. Caches of one name use the same hash, so nothing needs to be
        // held here.
        return new RedisCache(cacheName.getName());
    }
}
