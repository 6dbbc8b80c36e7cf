/*
 * Masks text for logging: the first and last quarter of its characters stay and the middle becomes
 * '*'.
 */
package com.lanlavo.commons.log;

import org.apache.commons.lang3.StringUtils;

/**
 * Masks sensitive values for the logs.
 */
public final class DataMaskingUtil {

    private DataMaskingUtil() {
    }

    public static String dataMasking(String value, DataMaskingType type) {
        if (StringUtils.isEmpty(value)) {
            return value;
        }
        // Integer division, so "abcdefghij" (10 characters) keeps 2 at each end and gives
        // "ab******ij", and a text under 4 characters becomes all '*'.
        int keep = value.length() / 4;
        return value.substring(0, keep) + StringUtils.repeat('*', value.length() - 2 * keep)
                + value.substring(value.length() - keep);
    }

    /**
     * Masks the value the COMMON way.
     */
    public static String dataMasking(String value) {
        return dataMasking(value, DataMaskingType.COMMON);
    }
}
