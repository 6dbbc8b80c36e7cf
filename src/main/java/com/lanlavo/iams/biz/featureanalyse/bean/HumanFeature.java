/*
 * Carries one captured body's compressed feature vector together with its channel, images, capture
 * time, event id and feature version. It is a plain holder with getters and setters.
 */
package com.lanlavo.iams.biz.featureanalyse.bean;

/**
 * The feature vector of a captured body, for vector search.
 */
public class HumanFeature {

    private String channelId;

    private String humanImageUrl;

    private String faceImageUrl;

    private String pictureUrl;

    /**
     * A primitive long, so an unset time reads as 0 rather than null.
     */
    private long captureTime;

    /**
     * Holds one byte per component, the shape PlatFeatureQueryTask.featureCompress produces. For
     * example, 0.5 becomes round(63.5) = 64, and 1.2 is clamped to 1, giving 127. The array itself
     * is stored and returned, not copied.
     */
    private byte[] featureVector;

    private String featureVersion;

    private String eventId;

    /**
     * A Boolean, so it may be true, false or null.
     */
    private Boolean restoreEvent;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getHumanImageUrl() {
        return humanImageUrl;
    }

    public void setHumanImageUrl(String humanImageUrl) {
        this.humanImageUrl = humanImageUrl;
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

    public long getCaptureTime() {
        return captureTime;
    }

    public void setCaptureTime(long captureTime) {
        this.captureTime = captureTime;
    }

    public byte[] getFeatureVector() {
        return featureVector;
    }

    public void setFeatureVector(byte[] featureVector) {
        this.featureVector = featureVector;
    }

    public String getFeatureVersion() {
        return featureVersion;
    }

    public void setFeatureVersion(String featureVersion) {
        this.featureVersion = featureVersion;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public Boolean getRestoreEvent() {
        return restoreEvent;
    }

    public void setRestoreEvent(Boolean restoreEvent) {
        this.restoreEvent = restoreEvent;
    }

}
