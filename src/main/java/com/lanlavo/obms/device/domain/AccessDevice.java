/*
 * One row of DeviceDao.getAccessDevices. It carries the code, capability bits, face algorithm
 * version and online status of an access-control or video intercom device.
 */
package com.lanlavo.obms.device.domain;

/**
 * An access-control device with what the face feature fetch needs.
 */
public class AccessDevice {

    private String deviceCode;

    /** Binary capability string, bit 0 at the right end. */
    private String deviceCapability;

    /**
     * Kept as text; nothing here compares or parses it.
     */
    private String faceAlgorithmVersion;

    /** 1 online. */
    private Integer onlineStatus;

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    /**
     * Bit n is the character at index length-1-n. For example, in "0101" bits 0 and 2 are set and
     * bits 1 and 3 are not.
     */
    public String getDeviceCapability() {
        return deviceCapability;
    }

    public void setDeviceCapability(String deviceCapability) {
        this.deviceCapability = deviceCapability;
    }

    public String getFaceAlgorithmVersion() {
        return faceAlgorithmVersion;
    }

    public void setFaceAlgorithmVersion(String faceAlgorithmVersion) {
        this.faceAlgorithmVersion = faceAlgorithmVersion;
    }

    /**
     * An Integer, so it may be null. Test it with equals against 1, not with ==.
     */
    public Integer getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(Integer onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

}
