package com.lanlavo.iams.constant.device;

/**
 * Kinds of device units; a channel belongs to one.
 */
public enum UnitType {

    Encoder(1);

    private final int type;

    UnitType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
