/*
 * Plain holder of one configured time zone's daylight saving rule.
 * DeviceTimezoneDao.updateByDeviceCode copies this rule onto a device while the device keeps its
 * own offset, and TimezoneDao.findByDeviceCode returns one for a device.
 */
package com.lanlavo.obms.config.domain;

/**
 * A configured time zone's daylight saving rule; devices refer to it by id.
 */
public class Timezone {

    private Long id;

    /**
     * An Integer, so it may be null when not set; compare it with equals.
     */
    private Integer dstType;

    /**
     * The begin and end dates and times are plain strings that are stored and passed on as given;
     * nothing here parses or checks them.
     */
    private String dstBeginDate;

    private String dstBeginTime;

    private String dstEndDate;

    private String dstEndTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getDstType() {
        return dstType;
    }

    public void setDstType(Integer dstType) {
        this.dstType = dstType;
    }

    public String getDstBeginDate() {
        return dstBeginDate;
    }

    public void setDstBeginDate(String dstBeginDate) {
        this.dstBeginDate = dstBeginDate;
    }

    public String getDstBeginTime() {
        return dstBeginTime;
    }

    public void setDstBeginTime(String dstBeginTime) {
        this.dstBeginTime = dstBeginTime;
    }

    public String getDstEndDate() {
        return dstEndDate;
    }

    public void setDstEndDate(String dstEndDate) {
        this.dstEndDate = dstEndDate;
    }

    public String getDstEndTime() {
        return dstEndTime;
    }

    public void setDstEndTime(String dstEndTime) {
        this.dstEndTime = dstEndTime;
    }

}
