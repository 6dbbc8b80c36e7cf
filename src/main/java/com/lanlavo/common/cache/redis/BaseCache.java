/*
 * Wraps the Redis template for two kinds of data: plain keys, whose values can carry a time to
 * live, and fields of hashes. The typed getters cast what the template reads back. Values are
 * written as JSON that keeps each object's type (RedisConfig), so the cast matches the type that
 * was stored.
 */
package com.lanlavo.common.cache.redis;

import jakarta.annotation.Resource;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Values and hashes kept in Redis.
 */
@Component
public class BaseCache {

    @Resource
    private RedisTemplate<String, Object> redisTemplate;

    public void add(String key, Object value, long timeout, TimeUnit unit) {
        // A key that already exists gets the new value and the new time to live.
        redisTemplate.opsForValue().set(key, value, timeout, unit);
    }

    public Object get(String key) {
        return redisTemplate.opsForValue().get(key);
    }

    public <T> T get(String key, Class<T> clazz) {
        // A missing key gives null; a value of another type makes the cast throw
        // ClassCastException.
        return clazz.cast(get(key));
    }

    public boolean hasKey(String key) {
        // The template can answer null instead of a Boolean; that counts as false here.
        return Boolean.TRUE.equals(redisTemplate.hasKey(key));
    }

    public boolean hExistKey(String hash, String field) {
        return redisTemplate.opsForHash().hasKey(hash, field);
    }

    public Object hashGet(String hash, String field) {
        return redisTemplate.opsForHash().get(hash, field);
    }

    public <T> T hashGet(String hash, String field, Class<T> clazz) {
        return clazz.cast(hashGet(hash, field));
    }

    public void hashPut(String hash, String field, Object value) {
        redisTemplate.opsForHash().put(hash, field, value);
    }

    /**
     * The values of the fields that are present, in the order of the fields.
     */
    public <T> List<T> hashMultiGet(String hash, Collection<String> fields, Class<T> clazz) {
        List<T> values = new ArrayList<>();
        // Redis answers null for a missing field, and those are dropped. The list can be shorter
        // than the fields, so its positions do not match them: fields a, b, c with b missing give
        // two values.
        for (Object value : redisTemplate.opsForHash().multiGet(hash, new ArrayList<>(fields))) {
            if (value != null) {
                values.add(clazz.cast(value));
            }
        }
        return values;
    }
}
