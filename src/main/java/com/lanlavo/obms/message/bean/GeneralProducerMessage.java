/*
 * Holds a message for the subsystems: an id, a method name and a payload of any type, each null
 * until set.
 */
package com.lanlavo.obms.message.bean;

/**
 * A message to the subsystems: id, method and payload.
 */
public class GeneralProducerMessage {

    private String id;
    private String method;
    /**
     * Typed as Object so that one message class can carry any payload.
     */
    private Object info;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Object getInfo() {
        return info;
    }

    public void setInfo(Object info) {
        this.info = info;
    }
}
