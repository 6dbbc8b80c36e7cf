/*
 * Holds a stored non-vehicle record, from either the live table or an analysis task, together with
 * the addresses of its face pictures. NonVehicleStreamRecord.convertToNonVehicleStreamRecord
 * builds one with streamRecord set to true and faceUrls left null. A NonVehicleService fill method
 * then sets faceUrls from the face rows whose id matches the bean's id.
 */
package com.lanlavo.iams.biz.videoAnalyse.bean;

import java.util.Date;
import java.util.List;

/**
 * A stored non-vehicle record with its face pictures; streamRecord tells that it comes from the stream table.
 */
public class NonVehicleRecordBean {

    /**
     * This is the key that NonVehicleService matches face rows against. It must be non-null before
     * a fill call, because fillFaces calls equals on it.
     */
    private Long id;

    private String channelId;

    private String deviceCode;

    private Date captureTime;

    private Integer carType;

    private Integer carColor;

    private String pictureUrl;

    private String carImageUrl;

    /**
     * Only convertToNonVehicleStreamRecord, among the code here, sets a video address;
     * NonVehicleRecord has no such field.
     */
    private String videoUrl;

    /**
     * Null until a NonVehicleService fill method runs. After that it is a new list, in the order
     * of the face rows, and empty when no row carries this id.
     */
    private List<String> faceUrls;

    /**
     * False by default; convertToNonVehicleStreamRecord sets it to true. A caller can use it to
     * choose fillNonVehicleStreamFaceRecord over fillNonVehicleFaceRecord.
     */
    private boolean streamRecord;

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

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public List<String> getFaceUrls() {
        return faceUrls;
    }

    public void setFaceUrls(List<String> faceUrls) {
        this.faceUrls = faceUrls;
    }

    public boolean isStreamRecord() {
        return streamRecord;
    }

    public void setStreamRecord(boolean streamRecord) {
        this.streamRecord = streamRecord;
    }

}
