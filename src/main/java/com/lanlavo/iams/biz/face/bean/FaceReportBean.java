/*
 * Carries one incoming face report: the capture's ids, channel, time, images, feature, task and
 * position, plus its list of similar repository faces. FaceDetectionRecord.convert copies the
 * capture fields from it. Each element of similarFaces is the type that
 * FaceRecognitionRecord.convert(FaceReportPersonBean) takes.
 */
package com.lanlavo.iams.biz.face.bean;

import java.util.Date;
import java.util.List;

/**
 * A face report: one captured face and the repository faces it resembles.
 */
public class FaceReportBean {

    private String code;

    private String eventId;

    /**
     * The device code in FaceDetectionRecord is derived from this value through ChannelIdUtils.
     */
    private String channelId;

    private Date beginTime;

    private String faceImageUrl;

    private String pictureUrl;

    private String feature;

    private String taskKey;

    /**
     * A boxed Double, so a missing position is null. The detection convert reads neither latitude
     * nor longitude.
     */
    private Double latitude;

    private Double longitude;

    /**
     * A Boolean, so it can be true, false or null. Neither convert copies it into a record.
     */
    private Boolean restoreEvent;

    /**
     * May be null or empty. The getter and setter share the list reference itself, with no copy.
     */
    private List<FaceReportPersonBean> similarFaces;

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

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Boolean getRestoreEvent() {
        return restoreEvent;
    }

    public void setRestoreEvent(Boolean restoreEvent) {
        this.restoreEvent = restoreEvent;
    }

    public List<FaceReportPersonBean> getSimilarFaces() {
        return similarFaces;
    }

    public void setSimilarFaces(List<FaceReportPersonBean> similarFaces) {
        this.similarFaces = similarFaces;
    }

}
