/*
 * Carries one device alarm as received, naming the device, channel, alarm type and state; it only
 * holds the values and converts none of them.
 */
package com.lanlavo.eams.common.message.bean;

/**
 * An alarm reported by a device; the alarm date is in epoch seconds.
 */
public class AlarmMessage {

    private String alarmType;

    private Integer alarmStat;

    private String deviceCode;

    private Integer channelSeq;

    /**
     * Epoch seconds kept as text, so a reader must parse it and multiply by 1000 before building a
     * java.util.Date, which counts milliseconds.
     */
    private String alarmDate;

    public String getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }

    public Integer getAlarmStat() {
        return alarmStat;
    }

    public void setAlarmStat(Integer alarmStat) {
        this.alarmStat = alarmStat;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public Integer getChannelSeq() {
        return channelSeq;
    }

    public void setChannelSeq(Integer channelSeq) {
        this.channelSeq = channelSeq;
    }

    public String getAlarmDate() {
        return alarmDate;
    }

    public void setAlarmDate(String alarmDate) {
        this.alarmDate = alarmDate;
    }
}
