/*
 * A row bean for one vehicle pass that feeds two messages. PluginTrafficEventMsgInfo takes the
 * channel, device, time, coordinates and map, and VehiclePassMsgInfo takes the plate number and
 * picture URL. Between them every field is copied exactly once.
 */
package com.lanlavo.ipms.v1s1.vehiclecapture.bean;

import java.util.Date;

/**
 * A vehicle pass captured by a traffic camera.
 */
public class VehicleCapture {

    private String channelId;

    /**
     * Kept apart from channelId; the traffic event message copies both.
     */
    private String deviceCode;

    private String plateNumber;

    private Date captureTime;

    private String pictureUrl;

    /**
     * Boxed Double, passed unchanged into PluginTrafficEventMsgInfo, so a null coordinate stays
     * null there.
     */
    private Double longitude;

    private Double latitude;

    private String mapId;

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

}
