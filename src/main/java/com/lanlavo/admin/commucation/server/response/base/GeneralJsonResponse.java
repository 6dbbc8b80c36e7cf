/*
 * Generic wrapper of a server's JSON answer, where T is the type of params, e.g.
 * GeneralJsonResponse<GetTvWallTaskResponseParams>. result is a primitive boolean, so an answer
 * without it reads as false; error has only getters and stays null when absent.
 */
package com.lanlavo.admin.commucation.server.response.base;

/**
 * A server's JSON answer: whether it did the work, its parameters, or its error.
 */
public class GeneralJsonResponse<T> {

    private boolean result;

    private T params;

    private Error error;

    public boolean getResult() {
        return result;
    }

    public T getParams() {
        return params;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setParams(T params) {
        this.params = params;
    }

    public Error getError() {
        return error;
    }

    public static class Error {

        private int code;

        private String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
