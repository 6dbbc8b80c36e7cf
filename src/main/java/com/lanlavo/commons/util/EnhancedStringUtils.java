package com.lanlavo.commons.util;

import java.util.ArrayList;
import java.util.List;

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

    /**
     * The texts joined with the separator, e.g. "a,b".
     */
    public static String makeUp(String separator, List<String> values) {
        // A null element is written as "null".
        return String.join(separator, values);
    }

    /**
     * The text without leading and trailing blanks, "" for null.
     */
    public static String trimToStr(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * The values of a comma list, e.g. "1,2" as the Integers 1 and 2; empty for a blank text. The element type is
     * String or Integer.
     */
    public static <T> List<T> toListForCommarSeperatedStr(String value, Class<T> type) {
        List<T> values = new ArrayList<>();
        if (value == null || value.trim().isEmpty()) {
            return values;
        }
        // split drops trailing empty parts. An empty part in between is "", and for Integer it
        // throws NumberFormatException.
        for (String part : value.split(",")) {
            String text = part.trim();
            if (type == Integer.class) {
                values.add(type.cast(Integer.valueOf(text)));
            } else {
                // For any type that is not String or a supertype of it, cast throws
                // ClassCastException.
                values.add(type.cast(text));
            }
        }
        return values;
    }
}
