package com.lanlavo.commons.bean;

/**
 * Properties of one device kept in the device table.
 */
public class DeviceProperty {

    /** The network type the device is reached on. */
    private Integer netWork;

    /**
     * There are no setters. Code outside this class can only read these fields.
     */
    private String deviceCode;

    /** The device type code (see admin DeviceType). */
    private Integer deviceType;

    /** The code of the DMS the device is registered with. */
    private String videoServerCode;

    /** The access-control protocol version the device speaks ("1", "2"). */
    private String supportProtocolVersion;

    /**
     * An Integer, so it is null when the device row has no category.
     */
    private Integer deviceCategory;

    public Integer getNetWork() {
        return netWork;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public String getVideoServerCode() {
        return videoServerCode;
    }

    public String getSupportProtocolVersion() {
        return supportProtocolVersion;
    }

    public Integer getDeviceCategory() {
        return deviceCategory;
    }
}
