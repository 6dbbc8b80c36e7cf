package com.lanlavo.obms.liftcontroller.domain;

/**
 * The lift-controller unit of a device.
 */
public class LiftControllerUnit {

    /**
     * The code the DAO looks the unit up by.
     */
    private String deviceCode;

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

}
