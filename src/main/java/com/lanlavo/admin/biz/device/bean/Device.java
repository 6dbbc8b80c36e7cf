/*
 * Plain holder of one device row's code, category and type. The MyBatis device searches fill it
 * through its setters, and callers read it back through the getters.
 */
package com.lanlavo.admin.biz.device.bean;

/**
 * A row of the device table as the searches return it.
 */
public class Device {

    private String deviceCode;

    /**
     * The category is a number, while the type beside it is kept as text.
     */
    private Integer deviceCategory;

    private String deviceType;

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public Integer getDeviceCategory() {
        return deviceCategory;
    }

    public void setDeviceCategory(Integer deviceCategory) {
        this.deviceCategory = deviceCategory;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
