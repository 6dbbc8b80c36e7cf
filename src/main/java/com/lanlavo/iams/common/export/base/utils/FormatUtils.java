package com.lanlavo.iams.common.export.base.utils;

/**
 * Cell formats of export columns.
 */
public class FormatUtils {

    /**
     * Plain text.
     */
    public static final String normal = "normal";

    /**
     * Text that wraps in its cell.
     */
    public static final String wrap = "wrap";
}
