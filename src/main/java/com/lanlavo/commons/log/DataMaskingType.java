package com.lanlavo.commons.log;

/**
 * How a value is masked before it is logged.
 */
public enum DataMaskingType {
    /** The first and last quarter stay, the rest becomes '*'. */
    COMMON
}
