package com.lanlavo.commons.exception;

import com.lanlavo.commons.constants.ReturnCode;

/**
 * Ends a request with the given result code; BusinessExceptionHandler turns it into the answer.
 */
public class BusinessException extends RuntimeException {

    private final ReturnCode returnCode;

    public BusinessException(ReturnCode returnCode) {
        super(returnCode.getDesc());
        this.returnCode = returnCode;
    }

    public ReturnCode getReturnCode() {
        return returnCode;
    }
}
