package com.lanlavo.commons.util;

/**
 * Text of values.
 */
public final class EnhancedStringUtils {

    private EnhancedStringUtils() {
    }

    /**
     * The value's text, null for null.
     */
    public static String toStr(Object value) {
        return value == null ? null : value.toString();
    }

    /**
     * The value's text, the default for null.
     */
    public static String toStr(Object value, String defaultValue) {
        return value == null ? defaultValue : value.toString();
    }
}
