package com.lanlavo.commons.exception;

import com.lanlavo.commons.api.common.ResponseInfo;
import com.lanlavo.commons.util.ResponseUtil;

import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * Answers a BusinessException with its result code and its details.
 */
@RestControllerAdvice
public class BusinessExceptionHandler {

    @ExceptionHandler(BusinessException.class)
    public ResponseInfo<Object> handle(BusinessException e) {
        ResponseInfo<Object> response = ResponseUtil.build(e.getReturnCode());
        response.setData(e.getData());
        return response;
    }
}
