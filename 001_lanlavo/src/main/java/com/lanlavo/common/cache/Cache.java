package com.lanlavo.common.cache;

/**
 * One named cache: entries of a key and a value, shared by every server of the program.
 */
public interface Cache {

    boolean containKey(String key);

    void put(String key, Object value);
}
