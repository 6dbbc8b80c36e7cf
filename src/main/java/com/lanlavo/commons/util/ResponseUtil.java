package com.lanlavo.commons.util;

import com.lanlavo.commons.api.common.ResponseInfo;
import com.lanlavo.commons.constants.ReturnCode;

/**
 * Builds the answers of the REST calls.
 */
public final class ResponseUtil {

    private ResponseUtil() {
    }

    public static <T> ResponseInfo<T> build() {
        return build(ReturnCode.Success);
    }

    public static <T> ResponseInfo<T> build(T data) {
        // Data always goes with the success code and text.
        return new ResponseInfo<>(ReturnCode.Success.getCode(), ReturnCode.Success.getDesc(), data);
    }

    public static <T> ResponseInfo<T> build(int code, String desc) {
        // The code and text are taken as given, without checking them against ReturnCode.
        return new ResponseInfo<>(code, desc, null);
    }

    public static <T> ResponseInfo<T> build(ReturnCode returnCode) {
        return new ResponseInfo<>(returnCode.getCode(), returnCode.getDesc(), null);
    }

    /**
     * An answer with the code and data of the caller's choice; the text is the caller's.
     */
    public static <T> ResponseInfo<T> buildError(ReturnCode returnCode, T data, String desc) {
        // Only the code comes from returnCode; its own text is replaced by desc.
        return new ResponseInfo<>(returnCode.getCode(), desc, data);
    }

    public static <T> ResponseInfo<T> buildError(ReturnCode returnCode, String desc) {
        return new ResponseInfo<>(returnCode.getCode(), desc, null);
    }
}
