/*
 * Holds one captured face as it is stored: its ids, channel, device, time, images, feature and
 * task, plus the best-matching person and that person's similarity. convert fills the capture
 * fields from a FaceReportBean and derives the device code from the channel id. id, channelName,
 * personId and personSimilarity are set only through their setters. FaceRecognitionRecord extends
 * this class with the matched person's details.
 */
package com.lanlavo.iams.biz.face.bean;

import com.lanlavo.commons.util.ChannelIdUtils;
import java.util.Date;

/**
 * A captured face; personId and personSimilarity name the best match.
 */
public class FaceDetectionRecord {

    private Long id;

    private String code;

    private String eventId;

    private String channelId;

    /**
     * Not set by convert, because a report has no channel name, so it stays null until its setter
     * is called.
     */
    private String channelName;

    /**
     * Derived in convert from channelId rather than copied, so it holds whatever
     * ChannelIdUtils.getDeviceCode returns for that id.
     */
    private String deviceCode;

    private Date beginTime;

    private String faceImageUrl;

    private String pictureUrl;

    /**
     * Kept as a String; FaceFeatureService.batchSave stores features only for records where this
     * is neither null nor empty.
     */
    private String feature;

    private String taskKey;

    private String personId;

    private Double personSimilarity;

    /**
     * Overwrites each copied field even when the report's value is null, so calling it on a filled
     * record replaces that data. The report must not be null.
     */
    public void convert(FaceReportBean report) {
        this.code = report.getCode();
        this.eventId = report.getEventId();
        this.channelId = report.getChannelId();
        // The null check keeps getDeviceCode from being called without a channel id, so a report
        // with no channel gives a null device code.
        this.deviceCode = report.getChannelId() == null ? null : ChannelIdUtils.getDeviceCode(report.getChannelId());
        this.beginTime = report.getBeginTime();
        this.faceImageUrl = report.getFaceImageUrl();
        this.pictureUrl = report.getPictureUrl();
        this.feature = report.getFeature();
        this.taskKey = report.getTaskKey();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public Date getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(Date beginTime) {
        this.beginTime = beginTime;
    }

    public String getFaceImageUrl() {
        return faceImageUrl;
    }

    public void setFaceImageUrl(String faceImageUrl) {
        this.faceImageUrl = faceImageUrl;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public String getTaskKey() {
        return taskKey;
    }

    public void setTaskKey(String taskKey) {
        this.taskKey = taskKey;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public Double getPersonSimilarity() {
        return personSimilarity;
    }

    public void setPersonSimilarity(Double personSimilarity) {
        this.personSimilarity = personSimilarity;
    }

}
