package com.lanlavo.admin.restapi.common.base;

/**
 * The body of a v1.0 request: the data it carries.
 */
public class RequestInfo<T> {

    private T data;

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        // Prints data through its own toString. A null data prints as "null".
        return "RequestInfo{data=" + data + "}";
    }
}
