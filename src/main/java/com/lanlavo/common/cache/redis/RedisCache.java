package com.lanlavo.common.cache.redis;

import com.lanlavo.common.cache.Cache;
import com.lanlavo.commons.util.SpringContextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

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
        // Looked up on every call rather than kept in a field.
        return SpringContextUtils.getBean(RedisUtil.class);
    }

    @Override
    public Object get(String key) {
        return redis().hGet(name, key);
    }

    @Override
    public boolean containKey(String key) {
        return redis().hHasKey(name, key);
    }

    @Override
    public void put(String key, Object value) {
        redis().hSet(name, key, value);
    }

    @Override
    public void remove(String key) {
        redis().hDel(name, key);
    }

    @Override
    public boolean isEmpty() {
        // A missing hash has size 0 and so counts as empty.
        return redis().hSize(name) == 0;
    }

    @Override
    public void batchPut(Map<String, ?> entries) {
        // Skipped when empty, since Redis needs at least one field to write.
        if (!entries.isEmpty()) {
            redis().hPutAll(name, entries);
        }
    }

    @Override
    public void batchRemove(List<String> keys) {
        // HDEL needs at least one field, so empty input is skipped.
        if (!keys.isEmpty()) {
            // toArray gives an Object[] that becomes hDel's varargs, one field per key.
            redis().hDel(name, keys.toArray());
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> List<T> batchGet(List<String> keys) {
        List<T> values = new ArrayList<>();
        // Null or empty keys give an empty list without a call to Redis.
        if (keys == null || keys.isEmpty()) {
            return values;
        }
        for (Object value : redis().hmget(name, new ArrayList<>(keys))) {
            if (value != null) {
                // Unchecked cast: a wrong T fails only when the caller reads the element.
                values.add((T) value);
            }
        }
        return values;
    }

    @Override
    public Collection<Object> values() {
        return redis().hValues(name);
    }

    /**
     * Takes the lock named by the key: true when this call set it, false when it was held already.
     */
    public Boolean getHLock(String key) {
        // HSETNX is atomic, so only one caller across servers gets true. The field has no expiry
        // and stays until it is removed.
        return redis().hSetNx(name, key, "1");
    }
}
