package com.lanlavo.commons.util;

/**
 * Numbers read from text.
 */
public final class NumberUtils {

    private NumberUtils() {
    }

    /**
     * The number, 0 when the text is not a whole number.
     */
    public static int toInt(String value) {
        return toInt(value, 0);
    }

    /**
     * The number, the default when the text is not a whole number.
     */
    public static int toInt(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            // Blanks around the digits are allowed; a value outside the int range also gives the
            // default.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The number, 0 when the text is not a whole number.
     */
    public static long toLong(String value) {
        if (value == null) {
            return 0L;
        }
        try {
            // A value outside the long range gives 0.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * True when the text is not empty and holds only the digits 0-9.
     */
    public static boolean isDigits(String value) {
        // A sign or a decimal point gives false, e.g. "-1"; null and "" give false.
        return org.apache.commons.lang3.math.NumberUtils.isDigits(value);
    }
}
