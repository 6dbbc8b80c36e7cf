/*
 * Carries one channel's latest state for a single status alarm as a mutable bean with no logic of
 * its own. AlarmStatusProcessor passes it straight to AlarmStatusMapper.save, which keys the
 * stored row on deviceCode, channelSeq and alarmNum. All three should be set before a save, or the
 * replacement lands on the wrong row.
 */
package com.lanlavo.eams.biz.devicehealth.bean;

/**
 * The latest state of one kind of status alarm on a channel.
 */
public class AlarmStatus {

    private String deviceCode;

    private Integer channelSeq;

    /**
     * The lose fields and the shielding fields form two separate type-and-status pairs held as
     * text, and one state may fill either pair, both or neither.
     */
    private String alarmTypeLose;

    private String statusLose;

    private String alarmTypeShielding;

    private String statusShielding;

    private String channelType;

    private Long statusUpdateTime;

    /**
     * Together with deviceCode and channelSeq this is the key the mapper replaces on. Like every
     * boxed field here, it stays null until set.
     */
    private Integer alarmNum;

    private Integer alarmTypeStatus;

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

    public String getAlarmTypeLose() {
        return alarmTypeLose;
    }

    public void setAlarmTypeLose(String alarmTypeLose) {
        this.alarmTypeLose = alarmTypeLose;
    }

    public String getStatusLose() {
        return statusLose;
    }

    public void setStatusLose(String statusLose) {
        this.statusLose = statusLose;
    }

    public String getAlarmTypeShielding() {
        return alarmTypeShielding;
    }

    public void setAlarmTypeShielding(String alarmTypeShielding) {
        this.alarmTypeShielding = alarmTypeShielding;
    }

    public String getStatusShielding() {
        return statusShielding;
    }

    public void setStatusShielding(String statusShielding) {
        this.statusShielding = statusShielding;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public Long getStatusUpdateTime() {
        return statusUpdateTime;
    }

    public void setStatusUpdateTime(Long statusUpdateTime) {
        this.statusUpdateTime = statusUpdateTime;
    }

    public Integer getAlarmNum() {
        return alarmNum;
    }

    public void setAlarmNum(Integer alarmNum) {
        this.alarmNum = alarmNum;
    }

    public Integer getAlarmTypeStatus() {
        return alarmTypeStatus;
    }

    public void setAlarmTypeStatus(Integer alarmTypeStatus) {
        this.alarmTypeStatus = alarmTypeStatus;
    }
}
