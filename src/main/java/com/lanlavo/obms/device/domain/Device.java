package com.lanlavo.obms.device.domain;

/**
 * A device of the device table as the access-control side sees it.
 */
public class Device {

    private String deviceCode;

    /** 1 online. */
    private Integer onlineStatus;

    /** The same as deviceCode; the authority side reads it under this name. */
    private String code;

    /**
     * Numbers as in DeviceCategory; for example, 21 makes DeviceCategory.isVideoIntercomDevice
     * true.
     */
    private Integer category;

    private String type;

    /** Binary capability string, bit 0 at the right end. */
    private String deviceCapability;

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public Integer getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(Integer onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Integer getCategory() {
        return category;
    }

    public void setCategory(Integer category) {
        this.category = category;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Read from the right: in "0100", bit 2 is set and bits 0, 1 and 3 are not.
     */
    public String getDeviceCapability() {
        return deviceCapability;
    }

    public void setDeviceCapability(String deviceCapability) {
        this.deviceCapability = deviceCapability;
    }
}
