package com.lanlavo.commons.util;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isBlank(String str) {
        return str == null || str.isBlank();
    }

    /**
     * null gives "".
     */
    public static String convertToString(Object obj) {
        return obj == null ? "" : String.valueOf(obj);
    }
}
