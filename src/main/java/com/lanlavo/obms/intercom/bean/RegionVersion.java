package com.lanlavo.obms.intercom.bean;

/**
 * Regional variants of the video intercom, which differ in the format of room numbers.
 */
public enum RegionVersion {
    /**
     * The int value, not the ordinal, is what getValue hands out.
     */
    DOMESTIC(0),
    OVERSEA(1);

    private final int value;

    RegionVersion(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
