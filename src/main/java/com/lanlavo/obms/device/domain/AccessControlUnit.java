package com.lanlavo.obms.device.domain;

/**
 * The access-control unit of a device.
 */
public class AccessControlUnit {

    private String deviceCode;

    /** 1 when the device checks fingerprints. */
    private Integer fingerPrintAuth;

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    /**
     * May be null when unset, and unboxing it into an int then throws NullPointerException.
     */
    public Integer getFingerPrintAuth() {
        return fingerPrintAuth;
    }

    public void setFingerPrintAuth(Integer fingerPrintAuth) {
        this.fingerPrintAuth = fingerPrintAuth;
    }

}
