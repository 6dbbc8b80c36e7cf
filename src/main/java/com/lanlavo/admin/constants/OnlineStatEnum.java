/*
 * Maps a device's two online states to integer codes: 0 for offline and 1 for online.
 */
package com.lanlavo.admin.constants;

/**
 * Online states of a device.
 */
public enum OnlineStatEnum {

    OFFLINE(0),
    ONLINE(1);

    private final Integer type;

    OnlineStatEnum(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }
}
