package com.lanlavo.commons.util;

/**
 * String helpers of the program.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * True for null or a value whose text is only white space.
     */
    public static boolean isBlank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    /**
     * True for null or a value whose text is empty.
     */
    public static boolean isEmpty(Object value) {
        return value == null || value.toString().isEmpty();
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }
}
