package com.lanlavo.admin.restapi.api.v1s1.base.xo;

import com.lanlavo.commons.util.NumberUtils;

/**
 * A request body that converts into the object the services take.
 */
public abstract class AbstractBaseXo<T> {

    public abstract T convertXoToObj();

    /**
     * The whole number in the text; null for a blank or non-numeric text.
     */
    protected Integer valueToInteger(String value) {
        return valueToInteger(value, null);
    }

    /**
     * The whole number in the text; the default for a blank or non-numeric text.
     */
    protected Integer valueToInteger(String value, Integer defaultValue) {
        if (value == null || value.trim().isEmpty()) {
            return defaultValue;
        }
        try {
            // Surrounding spaces are trimmed, so " 42 " gives 42. Text outside the int range also
            // throws NumberFormatException and gets the default.
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
