/*
 * Pairs a device code with its name for an advanced passage rule; both fields are plain strings,
 * null until set.
 */
package com.lanlavo.obms.passagerule.domain;

/**
 * A device bound to an advanced passage rule.
 */
public class DeviceCodeNameInfo {

    private String deviceCode;

    private String deviceName;

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
