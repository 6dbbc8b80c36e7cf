/*
 * REST response envelope: a numeric code, its description and a typed payload, kept in mutable
 * fields with getters and setters so JSON mappers can build and read it.
 */
package com.lanlavo.commons.api.common;

/**
 * The answer of every REST call: a code from ReturnCode, its text and the data.
 */
public class ResponseInfo<T> {

    private int code;

    private String desc;

    private T data;

    /**
     * No-argument constructor for deserialisers that fill the fields through the setters.
     */
    public ResponseInfo() {
    }

    public ResponseInfo(int code, String desc, T data) {
        this.code = code;
        this.desc = desc;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // data is shown through its own toString, so a large payload gives a long string.
        return "ResponseInfo{code=" + code + ", desc='" + desc + "', data=" + data + "}";
    }
}
