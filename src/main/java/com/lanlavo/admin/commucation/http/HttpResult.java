package com.lanlavo.admin.commucation.http;

/**
 * A server's answer to one message: the HTTP code, its text and the body.
 */
public class HttpResult {

    /**
     * HTTP status of the reply; the controller treats only 200 as success.
     */
    private final int code;

    private final String desc;

    private final String data;

    public HttpResult(int code, String desc, String data) {
        this.code = code;
        this.desc = desc;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getData() {
        return data;
    }
}
