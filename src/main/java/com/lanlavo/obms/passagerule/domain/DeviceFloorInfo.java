/*
 * Ties one floor, by id and name, to the device code of the lift it belongs to; each field is a
 * plain string left null until set.
 */
package com.lanlavo.obms.passagerule.domain;

/**
 * A floor of a lift device.
 */
public class DeviceFloorInfo {

    private String deviceCode;

    private String floorId;

    private String floorName;

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getFloorId() {
        return floorId;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }
}
