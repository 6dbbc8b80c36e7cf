/*
 * Records that a device, given by its code, holds the time template with the given id; both values
 * are strings, null until set.
 */
package com.lanlavo.obms.passagerule.domain;

/**
 * A time template a device holds.
 */
public class DeviceTimeTemplateInfo {

    private String deviceCode;

    private String timeTemplateId;

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getTimeTemplateId() {
        return timeTemplateId;
    }

    public void setTimeTemplateId(String timeTemplateId) {
        this.timeTemplateId = timeTemplateId;
    }
}
