/*
 * Per-device time zone row read by DeviceTimezoneDao.getByDeviceCode. timezoneId points at a
 * configured Timezone, whose dstType and DST dates and times mirror the fields here.
 * DeviceTimezoneDao.updateByDeviceCode overwrites only those DST fields and leaves timezoneOffset
 * as it is.
 */
package com.lanlavo.obms.device.domain;

/**
 * The time zone a device runs in: its UTC offset and daylight saving rule. DST dates are "month/week/day".
 */
public class DeviceTimezone {

    private String deviceCode;

    /**
     * Id of the configured Timezone this device follows. It is a Long, so it may be null.
     */
    private Long timezoneId;

    /**
     * The UTC offset, kept as a string and not parsed here.
     */
    private String timezoneOffset;

    private Integer dstType;

    /**
     * In "month/week/day" form. For example, "3/2/1" reads as month 3, week 2, day 1. Both the
     * begin and end dates use this form.
     */
    private String dstBeginDate;

    /**
     * The begin and end times are strings paired with the dates; nothing in this class checks
     * them.
     */
    private String dstBeginTime;

    private String dstEndDate;

    private String dstEndTime;

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public Long getTimezoneId() {
        return timezoneId;
    }

    public void setTimezoneId(Long timezoneId) {
        this.timezoneId = timezoneId;
    }

    public String getTimezoneOffset() {
        return timezoneOffset;
    }

    public void setTimezoneOffset(String timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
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
