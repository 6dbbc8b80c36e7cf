package com.lanlavo.commons.util;

public class NumberUtils {

    /**
     * A blank or non-numeric string gives 0.
     */
    public static int toInt(String str) {
        return org.apache.commons.lang3.math.NumberUtils.toInt(str == null ? null : str.trim());
    }
}
