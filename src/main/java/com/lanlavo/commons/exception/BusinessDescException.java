package com.lanlavo.commons.exception;

/**
 * A refused call with its result code (as text) and a text saying what was wrong.
 */
public class BusinessDescException extends RuntimeException {

    private final String code;

    private final String desc;

    public BusinessDescException(String code, String desc) {
        // desc doubles as getMessage(). code is text, for example "1001" from
        // Param_Error.getCodeStr().
        super(desc);
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
