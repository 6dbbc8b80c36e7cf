/*
 * Carries one alarm as a mutable bean. It holds where the alarm happened (channel and device),
 * what it is (code, type and state), when it happened and its picture. For a face alarm it also
 * holds the matched person, in an AlarmMessageFaceRecord.
 */
package com.lanlavo.iams.common.notify.bean.alarm;

import java.util.Date;

/**
 * An alarm as sent on the alarm queue.
 */
public class AlarmMessage {

    private String channelSeq;

    private String alarmCode;

    private String deviceCode;

    private String alarmPicture;

    private String alarmType;

    /**
     * A primitive int, so it reads 0 until set and can never be null, unlike every other field
     * here.
     */
    private int alarmStat;

    /**
     * The accessors store and return the Date object itself, so changing the object through one
     * reference changes this message.
     */
    private Date alarmDate;

    /**
     * Null unless set. Only face alarms are described as carrying it, so readers must check for
     * null.
     */
    private AlarmMessageFaceRecord faceRecognitionInfo;

    public String getChannelSeq() {
        return channelSeq;
    }

    public void setChannelSeq(String channelSeq) {
        this.channelSeq = channelSeq;
    }

    public String getAlarmCode() {
        return alarmCode;
    }

    public void setAlarmCode(String alarmCode) {
        this.alarmCode = alarmCode;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getAlarmPicture() {
        return alarmPicture;
    }

    public void setAlarmPicture(String alarmPicture) {
        this.alarmPicture = alarmPicture;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }

    public int getAlarmStat() {
        return alarmStat;
    }

    public void setAlarmStat(int alarmStat) {
        this.alarmStat = alarmStat;
    }

    public Date getAlarmDate() {
        return alarmDate;
    }

    public void setAlarmDate(Date alarmDate) {
        this.alarmDate = alarmDate;
    }

    public AlarmMessageFaceRecord getFaceRecognitionInfo() {
        return faceRecognitionInfo;
    }

    public void setFaceRecognitionInfo(AlarmMessageFaceRecord faceRecognitionInfo) {
        this.faceRecognitionInfo = faceRecognitionInfo;
    }

}
