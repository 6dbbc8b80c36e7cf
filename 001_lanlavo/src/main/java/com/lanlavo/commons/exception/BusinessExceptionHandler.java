package com.lanlavo.commons.exception;

import com.lanlavo.commons.api.common.ResponseInfo;
import com.lanlavo.commons.util.ResponseUtil;

import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * Answers a BusinessException with its result code.
 */
@RestControllerAdvice
public class BusinessExceptionHandler {

    @ExceptionHandler(BusinessException.class)
    public ResponseInfo<Object> handle(BusinessException e) {
        return ResponseUtil.build(e.getReturnCode());
    }
}
