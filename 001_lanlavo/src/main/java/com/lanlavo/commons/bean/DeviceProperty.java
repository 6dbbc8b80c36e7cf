package com.lanlavo.commons.bean;

/**
 * Properties of one device kept in the device table.
 */
public class DeviceProperty {

    /** The network type the device is reached on. */
    private Integer netWork;

    public Integer getNetWork() {
        return netWork;
    }
}
