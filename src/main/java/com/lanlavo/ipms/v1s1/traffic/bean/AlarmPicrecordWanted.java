/*
 * A row bean for a wanted vehicle's pass, which VehicleSurveyMsgInfo copies field by field into a
 * plugin message. The coordinates are Strings here while VehicleCapture holds Double, so values
 * from the two sources cannot be compared without parsing.
 */
package com.lanlavo.ipms.v1s1.traffic.bean;

import java.util.Date;

/**
 * A pass of a wanted vehicle; recordSource "0" is a live capture.
 */
public class AlarmPicrecordWanted {

    /**
     * A String, so a live-capture test compares text with "0"; a numeric comparison would not
     * work.
     */
    private String recordSource;

    /**
     * The channel id, which VehicleSurveyMsgInfo copies into its own channelId.
     */
    private String devChnid;

    private String plateNumber;

    private Date captureTime;

    private String pictureUrl;

    private String longitude;

    private String latitude;

    /**
     * Passed on unchanged to VehicleSurveyMsgInfo.
     */
    private String mapId;

    public String getRecordSource() {
        return recordSource;
    }

    public void setRecordSource(String recordSource) {
        this.recordSource = recordSource;
    }

    public String getDevChnid() {
        return devChnid;
    }

    public void setDevChnid(String devChnid) {
        this.devChnid = devChnid;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public Date getCaptureTime() {
        return captureTime;
    }

    public void setCaptureTime(Date captureTime) {
        this.captureTime = captureTime;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getMapId() {
        return mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

}
