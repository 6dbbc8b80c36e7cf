package com.lanlavo.obms.passagerule.domain;

/**
 * A device that has no room left for another time template.
 */
public class InvalidDeviceInfo {

    /**
     * Name and IP of the device that can hold no further time template.
     */
    private String deviceName;

    private String deviceIp;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }
}
