/*
 * Carries the id and device code of one interlock configuration as a mutable bean, with plain
 * getters and setters and no checks on either value.
 */
package com.lanlavo.obms.accesscontrol.domain;

/**
 * An interlock configuration of a device.
 */
public class InterDoorLock {

    private Long id;

    private String deviceCode;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }
}
