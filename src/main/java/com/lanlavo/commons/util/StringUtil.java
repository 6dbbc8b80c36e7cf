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
        // trim removes only characters up to U+0020, so other Unicode spaces count as text.
        return value == null || value.toString().trim().isEmpty();
    }

    /**
     * True for null or a value whose text is empty.
     */
    public static boolean isEmpty(Object value) {
        return value == null || value.toString().isEmpty();
    }

    /**
     * Escapes the characters that are special in a SQL LIKE pattern (\, % and _); null stays null.
     */
    public static String replaceSpecialFor(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first; if this were done later, the backslashes added for % and
        // _ would be doubled too. Example: "a_b%" becomes "a\_b\%".
        return value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    /**
     * Escapes the text for a SQL LIKE pattern, as replaceSpecialFor does.
     */
    public static String charactersMatch(String value) {
        return replaceSpecialFor(value);
    }

    /**
     * True for digits only that fit a long.
     */
    public static boolean isUnsignedLong(String value) {
        try {
            // The pattern allows no sign; more digits than a long holds throw and give false.
            return value != null && value.matches("\\d+") && Long.parseLong(value) >= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True for digits only that fit an int.
     */
    public static boolean isUnsignedInteger(String value) {
        try {
            return value != null && value.matches("\\d+") && Integer.parseInt(value) >= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True for digits with at most one decimal point that make a finite float.
     */
    public static boolean isUnsignedFloat(String value) {
        // Forms like "1." or ".5" are refused; digits too large for a float give infinity and so
        // false.
        return value != null && value.matches("\\d+(\\.\\d+)?") && Float.isFinite(Float.parseFloat(value));
    }

    /**
     * The value's text, "" for null.
     */
    public static String convertToString(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * The value's text, null for null.
     */
    public static String convertToNullString(Object value) {
        return value == null ? null : value.toString();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }
}
