package com.lanlavo.common.enums;

/**
 * Outcome of an operation written to the operation log.
 */
public enum OperateResultEnum {
    /**
     * The only two outcomes; there is no partial or pending state.
     */
    SUCCESS,
    FAIL
}
