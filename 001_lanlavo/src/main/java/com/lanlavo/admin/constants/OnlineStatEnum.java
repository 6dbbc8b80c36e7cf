package com.lanlavo.admin.constants;

/**
 * Online states of a device.
 */
public enum OnlineStatEnum {

    ONLINE(1);

    private final Integer type;

    OnlineStatEnum(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }
}
