package com.lanlavo.common.cache.redis;

import jakarta.annotation.Resource;
import org.springframework.data.redis.core.Cursor;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ScanOptions;
import org.springframework.stereotype.Component;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Redis hashes (fields are strings, values keep their type) and plain keys.
 */
@Component
public class RedisUtil {

    @Resource
    private RedisTemplate<String, Object> redisTemplate;

    public Object hGet(String key, String field) {
        // Null when the hash or the field is missing.
        return redisTemplate.opsForHash().get(key, field);
    }

    /**
     * The values of the fields, in their order; null for a missing field.
     */
    public List<Object> hmget(String key, Collection<Object> fields) {
        // One round trip for all fields. The answer matches fields by position, with null for a
        // missing field.
        return redisTemplate.opsForHash().multiGet(key, fields);
    }

    public boolean hHasKey(String key, String field) {
        return redisTemplate.opsForHash().hasKey(key, field);
    }

    public void hSet(String key, String field, Object value) {
        redisTemplate.opsForHash().put(key, field, value);
    }

    public void hPutAll(String key, Map<String, ?> entries) {
        redisTemplate.opsForHash().putAll(key, entries);
    }

    public void hDel(String key, Object... fields) {
        // Fields missing from the hash are ignored. Redis rejects a call with no fields.
        redisTemplate.opsForHash().delete(key, fields);
    }

    public long hSize(String key) {
        // A missing hash gives 0.
        return redisTemplate.opsForHash().size(key);
    }

    public List<Object> hValues(String key) {
        return redisTemplate.opsForHash().values(key);
    }

    /**
     * Every field and value of the hash, read with HSCAN; empty for a missing hash.
     */
    public Map<Object, Object> hScanAll(String key) {
        Map<Object, Object> entries = new HashMap<>();
        // ScanOptions.NONE walks every field in batches Redis chooses. Closing the cursor frees
        // its connection. HSCAN can return a field twice, and the map keeps one copy.
        try (Cursor<Map.Entry<Object, Object>> cursor = redisTemplate.opsForHash().scan(key, ScanOptions.NONE)) {
            cursor.forEachRemaining(entry -> entries.put(entry.getKey(), entry.getValue()));
        }
        return entries;
    }

    /**
     * Sets the field only when the hash does not hold it; true when it was set.
     */
    public boolean hSetNx(String key, String field, Object value) {
        // putIfAbsent runs HSETNX, atomic on the server. A null answer is read as false.
        return Boolean.TRUE.equals(redisTemplate.opsForHash().putIfAbsent(key, field, value));
    }

    /**
     * Sets the key with the time to live only when it does not exist; true when it was set.
     */
    public boolean setValNx(String key, String value, long timeout, TimeUnit unit) {
        // SET with NX and the expiry in one command, so the key is never left without a time to
        // live.
        return Boolean.TRUE.equals(redisTemplate.opsForValue().setIfAbsent(key, value, timeout, unit));
    }
}
