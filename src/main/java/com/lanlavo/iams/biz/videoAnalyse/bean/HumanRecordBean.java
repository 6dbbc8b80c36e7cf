/*
 * Holds one captured person from a live channel: where it came from (device, channel and
 * sequence), its images, capture time in two forms, coded appearance attributes, body and face
 * boxes, face attributes, and the event id with its restore flag. It is a plain holder with paired
 * getters and setters and no logic, so every rule about these values lives in the code that fills
 * or reads it. Compared with HumanStreamRecord it adds channelSeq, bagType, direction, eventId and
 * restoreEvent.
 */
package com.lanlavo.iams.biz.videoAnalyse.bean;

import java.util.Date;

/**
 * A captured person from a live channel.
 */
public class HumanRecordBean {

    private String deviceCode;

    private String channelId;

    /**
     * A primitive int, so it reads 0 when never set; it is the only channel field here that cannot
     * be null.
     */
    private int channelSeq;

    private String humanImageUrl;

    private String pictureUrl;

    private String faceImageUrl;

    /**
     * Kept apart from captureTimeUtc. Setting one does not change the other, so code that fills
     * both must keep them consistent.
     */
    private Date captureTime;

    /**
     * A primitive long, unlike captureTime, so an unset value reads 0 instead of null.
     */
    private long captureTimeUtc;

    /**
     * The appearance attributes from here through bagType and direction are boxed Integer codes. A
     * value left unset stays null, and nothing in this class checks or maps the codes.
     */
    private Integer coat;

    private Integer coatColor;

    private Integer trousers;

    private Integer trousersColor;

    private Integer hat;

    private Integer hatType;

    private Integer bag;

    /**
     * Present here but not in HumanStreamRecord, which has bag without bagType.
     */
    private Integer bagType;

    /**
     * Another field that HumanStreamRecord lacks, so copying from this bean into that one has to
     * drop it.
     */
    private Integer direction;

    /**
     * The four humanImage edges are separate Integers. Each is set on its own and none is checked
     * against the others, so a box is complete only when all four are non-null.
     */
    private Integer humanImageTop;

    private Integer humanImageLeft;

    private Integer humanImageBottom;

    private Integer humanImageRight;

    /**
     * The face attributes from gender to age sit next to the face box fields; like the appearance
     * codes, they are raw Integers.
     */
    private Integer gender;

    private Integer emotion;

    private Integer glasses;

    /**
     * Uses the same four-edge layout as the body box, held separately for the face image.
     */
    private Integer faceImageTop;

    private Integer faceImageLeft;

    private Integer faceImageBottom;

    private Integer faceImageRight;

    private Integer beard;

    private Integer mask;

    /**
     * A boxed Integer, so an unknown age can be held as null rather than 0.
     */
    private Integer age;

    private String eventId;

    /**
     * A Boolean with three states: true, false and null. HumanFeature and FaceReportBean carry a
     * field of the same name.
     */
    private Boolean restoreEvent;

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public int getChannelSeq() {
        return channelSeq;
    }

    public void setChannelSeq(int channelSeq) {
        this.channelSeq = channelSeq;
    }

    public String getHumanImageUrl() {
        return humanImageUrl;
    }

    public void setHumanImageUrl(String humanImageUrl) {
        this.humanImageUrl = humanImageUrl;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getFaceImageUrl() {
        return faceImageUrl;
    }

    public void setFaceImageUrl(String faceImageUrl) {
        this.faceImageUrl = faceImageUrl;
    }

    public Date getCaptureTime() {
        return captureTime;
    }

    public void setCaptureTime(Date captureTime) {
        this.captureTime = captureTime;
    }

    public long getCaptureTimeUtc() {
        return captureTimeUtc;
    }

    public void setCaptureTimeUtc(long captureTimeUtc) {
        this.captureTimeUtc = captureTimeUtc;
    }

    public Integer getCoat() {
        return coat;
    }

    public void setCoat(Integer coat) {
        this.coat = coat;
    }

    public Integer getCoatColor() {
        return coatColor;
    }

    public void setCoatColor(Integer coatColor) {
        this.coatColor = coatColor;
    }

    public Integer getTrousers() {
        return trousers;
    }

    public void setTrousers(Integer trousers) {
        this.trousers = trousers;
    }

    public Integer getTrousersColor() {
        return trousersColor;
    }

    public void setTrousersColor(Integer trousersColor) {
        this.trousersColor = trousersColor;
    }

    public Integer getHat() {
        return hat;
    }

    public void setHat(Integer hat) {
        this.hat = hat;
    }

    public Integer getHatType() {
        return hatType;
    }

    public void setHatType(Integer hatType) {
        this.hatType = hatType;
    }

    public Integer getBag() {
        return bag;
    }

    public void setBag(Integer bag) {
        this.bag = bag;
    }

    public Integer getBagType() {
        return bagType;
    }

    public void setBagType(Integer bagType) {
        this.bagType = bagType;
    }

    public Integer getDirection() {
        return direction;
    }

    public void setDirection(Integer direction) {
        this.direction = direction;
    }

    public Integer getHumanImageTop() {
        return humanImageTop;
    }

    public void setHumanImageTop(Integer humanImageTop) {
        this.humanImageTop = humanImageTop;
    }

    public Integer getHumanImageLeft() {
        return humanImageLeft;
    }

    public void setHumanImageLeft(Integer humanImageLeft) {
        this.humanImageLeft = humanImageLeft;
    }

    public Integer getHumanImageBottom() {
        return humanImageBottom;
    }

    public void setHumanImageBottom(Integer humanImageBottom) {
        this.humanImageBottom = humanImageBottom;
    }

    public Integer getHumanImageRight() {
        return humanImageRight;
    }

    public void setHumanImageRight(Integer humanImageRight) {
        this.humanImageRight = humanImageRight;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public Integer getEmotion() {
        return emotion;
    }

    public void setEmotion(Integer emotion) {
        this.emotion = emotion;
    }

    public Integer getGlasses() {
        return glasses;
    }

    public void setGlasses(Integer glasses) {
        this.glasses = glasses;
    }

    public Integer getFaceImageTop() {
        return faceImageTop;
    }

    public void setFaceImageTop(Integer faceImageTop) {
        this.faceImageTop = faceImageTop;
    }

    public Integer getFaceImageLeft() {
        return faceImageLeft;
    }

    public void setFaceImageLeft(Integer faceImageLeft) {
        this.faceImageLeft = faceImageLeft;
    }

    public Integer getFaceImageBottom() {
        return faceImageBottom;
    }

    public void setFaceImageBottom(Integer faceImageBottom) {
        this.faceImageBottom = faceImageBottom;
    }

    public Integer getFaceImageRight() {
        return faceImageRight;
    }

    public void setFaceImageRight(Integer faceImageRight) {
        this.faceImageRight = faceImageRight;
    }

    public Integer getBeard() {
        return beard;
    }

    public void setBeard(Integer beard) {
        this.beard = beard;
    }

    public Integer getMask() {
        return mask;
    }

    public void setMask(Integer mask) {
        this.mask = mask;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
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
