package com.lanlavo.commons.exception;

import com.lanlavo.commons.api.common.ResponseInfo;
import com.lanlavo.commons.util.ResponseUtil;

import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * Answers a BusinessException with its result code, a BusinessDescException with its code and text.
 */
@RestControllerAdvice
public class BusinessExceptionHandler {

    @ExceptionHandler(BusinessException.class)
    public ResponseInfo<Object> handle(BusinessException e) {
        // The answer text is the code's own text; the data is attached afterwards and stays null
        // when none was given.
        ResponseInfo<Object> response = ResponseUtil.build(e.getReturnCode());
        response.setData(e.getData());
        return response;
    }

    /**
     * Answers with the exception's code and text.
     */
    @ExceptionHandler(BusinessDescException.class)
    public ResponseInfo<Object> handle(BusinessDescException e) {
        // The code is held as text, so one that is not a whole number throws NumberFormatException
        // here instead of giving an answer.
        return ResponseUtil.build(Integer.parseInt(e.getCode()), e.getDesc());
    }
}
