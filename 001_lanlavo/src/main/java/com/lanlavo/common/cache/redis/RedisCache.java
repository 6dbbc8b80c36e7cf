package com.lanlavo.common.cache.redis;

import com.lanlavo.common.cache.Cache;
import com.lanlavo.commons.util.SpringContextUtils;

/**
 * A cache kept as one Redis hash: the cache's keys are the hash fields. The Redis access is looked up when
 * the cache is first used, so a cache can be taken while the beans are still being made.
 */
public class RedisCache implements Cache {

    private final String name;

    public RedisCache(String name) {
        this.name = name;
    }

    private RedisUtil redis() {
        return SpringContextUtils.getBean(RedisUtil.class);
    }

    @Override
    public boolean containKey(String key) {
        return redis().hHasKey(name, key);
    }

    @Override
    public void put(String key, Object value) {
        redis().hSet(name, key, value);
    }
}
