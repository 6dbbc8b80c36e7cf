/*
 * Holds a non-vehicle found by an analysis task, as read through
 * NonVehicleMapper.findStreamRecordsByIds. convertToNonVehicleStreamRecord turns it into the
 * shared NonVehicleRecordBean, so task records and live records can go through the same
 * face-filling and display path. The task id is the one field that does not carry over.
 */
package com.lanlavo.iams.biz.videoAnalyse.bean;

import java.util.Date;

/**
 * A non-vehicle found by a video analysis task (recorded video or file).
 */
public class NonVehicleStreamRecord {

    private Long id;

    /**
     * The task that found the record. NonVehicleService.findStreamRecordsByIds passes it to the
     * mapper, where null means any task. The conversion does not copy it, so the resulting bean no
     * longer says which task it came from.
     */
    private Long taskId;

    private String channelId;

    private String deviceCode;

    private Date captureTime;

    private Integer carType;

    private Integer carColor;

    private String pictureUrl;

    private String carImageUrl;

    /**
     * The video address, present only on task records; it is copied into the bean's videoUrl.
     */
    private String videoUrl;

    /**
     * Builds a new NonVehicleRecordBean on each call. The nine shared fields are assigned by
     * reference, so the capture Date is the same object in both. taskId is left out, and faceUrls
     * stays null until NonVehicleService.fillNonVehicleStreamFaceRecord fills it.
     */
    public NonVehicleRecordBean convertToNonVehicleStreamRecord() {
        NonVehicleRecordBean bean = new NonVehicleRecordBean();
        bean.setId(id);
        bean.setChannelId(channelId);
        bean.setDeviceCode(deviceCode);
        bean.setCaptureTime(captureTime);
        bean.setCarType(carType);
        bean.setCarColor(carColor);
        bean.setPictureUrl(pictureUrl);
        bean.setCarImageUrl(carImageUrl);
        bean.setVideoUrl(videoUrl);
        // Marks the bean as coming from the analysis-task table; NonVehicleRecordBean otherwise
        // defaults this to false.
        bean.setStreamRecord(true);
        return bean;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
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

}
