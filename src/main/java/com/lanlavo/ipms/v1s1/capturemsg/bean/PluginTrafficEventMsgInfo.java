/*
 * Builds the shared where-and-when part of a plugin traffic event from either a non-vehicle record
 * or a vehicle capture, copying the same six fields from each. recordInfo is an Object so one
 * message shape can carry either kind of record. Neither constructor sets it, so it stays null
 * until setRecordInfo is called. There is no no-argument constructor, so code must pass one of the
 * two sources to build an instance.
 */
package com.lanlavo.ipms.v1s1.capturemsg.bean;

import com.lanlavo.iams.biz.videoAnalyse.bean.NonVehicleRecord;
import com.lanlavo.ipms.v1s1.vehiclecapture.bean.VehicleCapture;
import java.util.Date;

/**
 * A traffic event for a plugin: where and when, plus the record of its kind in recordInfo.
 */
public class PluginTrafficEventMsgInfo {

    private String channelId;

    private String deviceCode;

    private Date captureTime;

    /**
     * Boxed, so a source with no coordinate passes null through instead of 0.
     */
    private Double longitude;

    private Double latitude;

    private String mapId;

    private Object recordInfo;

    /**
     * A null record throws NullPointerException at the first getter call.
     */
    public PluginTrafficEventMsgInfo(NonVehicleRecord record) {
        this.channelId = record.getChannelId();
        this.deviceCode = record.getDeviceCode();
        this.captureTime = record.getCaptureTime();
        this.longitude = record.getLongitude();
        this.latitude = record.getLatitude();
        this.mapId = record.getMapId();
    }

    /**
     * Takes the same six fields as the record constructor; the capture's plate number and picture
     * URL are left out, and VehiclePassMsgInfo takes those from the same capture.
     */
    public PluginTrafficEventMsgInfo(VehicleCapture capture) {
        this.channelId = capture.getChannelId();
        this.deviceCode = capture.getDeviceCode();
        this.captureTime = capture.getCaptureTime();
        this.longitude = capture.getLongitude();
        this.latitude = capture.getLatitude();
        this.mapId = capture.getMapId();
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public Date getCaptureTime() {
        return captureTime;
    }

    public void setCaptureTime(Date captureTime) {
        this.captureTime = captureTime;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public String getMapId() {
        return mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public Object getRecordInfo() {
        return recordInfo;
    }

    public void setRecordInfo(Object recordInfo) {
        this.recordInfo = recordInfo;
    }

}
