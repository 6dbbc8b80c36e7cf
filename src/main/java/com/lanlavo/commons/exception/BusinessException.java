package com.lanlavo.commons.exception;

import com.lanlavo.commons.constants.ReturnCode;

/**
 * Ends a request with the given result code; BusinessExceptionHandler turns it into the answer.
 */
public class BusinessException extends RuntimeException {

    private final ReturnCode returnCode;

    /**
     * Details for the answer (e.g. the numbers that were refused); null for none.
     */
    private final transient Object data;

    public BusinessException(ReturnCode returnCode) {
        this(returnCode, null);
    }

    public BusinessException(ReturnCode returnCode, Object data) {
        // The exception message is the code's own text; a null returnCode fails here with a
        // NullPointerException.
        super(returnCode.getDesc());
        this.returnCode = returnCode;
        // data is transient, so a serialized copy of this exception carries no data.
        this.data = data;
    }

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public Object getData() {
        return data;
    }
}
