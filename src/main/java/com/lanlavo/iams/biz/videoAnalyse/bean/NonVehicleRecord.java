/*
 * Holds one live non-vehicle pass as plain mutable fields with getters and setters and no checks.
 * PluginTrafficEventNonVehicleMsgInfo copies only carType, carColor, riderNum, pictureUrl and
 * carImageUrl from it into an event message, so the id, channel, device, capture time and map
 * position stay behind.
 */
package com.lanlavo.iams.biz.videoAnalyse.bean;

import java.util.Date;

/**
 * A live non-vehicle (bicycle, motorbike, ...) pass.
 */
public class NonVehicleRecord {

    /**
     * Every field is a wrapper or reference type, so any of them may be null until set; nothing
     * here fills in defaults.
     */
    private Long id;

    private String channelId;

    private String deviceCode;

    private Date captureTime;

    /**
     * Kept as the numeric code it arrives with; the event message receives the same Integer
     * unchanged, without translation to text.
     */
    private Integer carType;

    private Integer carColor;

    /**
     * Only this live record has a rider count: neither NonVehicleRecordBean nor
     * NonVehicleStreamRecord has such a field.
     */
    private Integer riderNum;

    /**
     * Two separate picture addresses are kept: pictureUrl and carImageUrl are copied side by side
     * into the event message, and setting one leaves the other as it was.
     */
    private String pictureUrl;

    private String carImageUrl;

    /**
     * Position is held as Double here, while FaceSurveyMsgInfo keeps longitude and latitude as
     * String, so moving values between them needs an explicit parse or format.
     */
    private Double longitude;

    private Double latitude;

    private String mapId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public Integer getCarType() {
        return carType;
    }

    public void setCarType(Integer carType) {
        this.carType = carType;
    }

    public Integer getCarColor() {
        return carColor;
    }

    public void setCarColor(Integer carColor) {
        this.carColor = carColor;
    }

    public Integer getRiderNum() {
        return riderNum;
    }

    public void setRiderNum(Integer riderNum) {
        this.riderNum = riderNum;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getCarImageUrl() {
        return carImageUrl;
    }

    public void setCarImageUrl(String carImageUrl) {
        this.carImageUrl = carImageUrl;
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
