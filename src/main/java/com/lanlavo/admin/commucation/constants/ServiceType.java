package com.lanlavo.admin.commucation.constants;

/**
 * Kinds of server the program sends messages to.
 */
public enum ServiceType {

    /**
     * Each text equals the constant's name, so getType and name() give the same string.
     */
    VMS("VMS"),
    DMS("DMS");

    private final String type;

    ServiceType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
