package com.lanlavo.admin.commucation.server.response.base;

/**
 * A server's JSON answer: its parameters.
 */
public class GeneralJsonResponse<T> {

    private T params;

    public T getParams() {
        return params;
    }
}
