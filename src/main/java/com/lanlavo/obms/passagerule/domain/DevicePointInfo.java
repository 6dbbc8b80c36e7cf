/*
 * Ties one point, by id and name, to the code of the device that has it; every field is a plain
 * string, null until set.
 */
package com.lanlavo.obms.passagerule.domain;

/**
 * A point of a device.
 */
public class DevicePointInfo {

    private String deviceCode;

    private String pointId;

    private String pointName;

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getPointId() {
        return pointId;
    }

    public void setPointId(String pointId) {
        this.pointId = pointId;
    }

    public String getPointName() {
        return pointName;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }
}
