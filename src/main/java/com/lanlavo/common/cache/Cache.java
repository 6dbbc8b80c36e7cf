package com.lanlavo.common.cache;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * One named cache: entries of a key and a value, shared by every server of the program.
 */
public interface Cache {

    /**
     * The value of the key, null when there is none.
     */
    Object get(String key);

    boolean containKey(String key);

    /**
     * The value is written to the shared store, so the other servers see it.
     */
    void put(String key, Object value);

    void remove(String key);

    boolean isEmpty();

    /**
     * All entries are written at once. An empty map writes nothing.
     */
    void batchPut(Map<String, ?> entries);

    /**
     * Keys that are not present are passed over.
     */
    void batchRemove(List<String> keys);

    /**
     * The values of the keys that are present, in the order of the keys; missing keys are skipped.
     */
    <T> List<T> batchGet(List<String> keys);

    /**
     * All values of the cache.
     */
    Collection<Object> values();
}
