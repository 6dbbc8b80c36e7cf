/*
 * Builds a face match event from a FaceRecognitionRecord by copying fourteen of its values in the
 * constructor. After construction the event is a separate bean with getters and setters. Assigning
 * new values to the record's fields later does not change the event, and setting the event's
 * fields does not change the record.
 */
package com.lanlavo.iams.commucation.server.bean;

import com.lanlavo.iams.biz.face.bean.FaceRecognitionRecord;
import java.util.Date;

/**
 * A face match event for the CCS plugin.
 */
public class FaceSurveyMsgInfo {

    private String channelId;

    /**
     * The record's begin time, copied as it is.
     */
    private Date beginTime;

    private String personId;

    private String personName;

    /**
     * A Long here but a String in AlarmMessageFaceRecord, so passing it into an alarm needs a
     * conversion.
     */
    private Long repositoryId;

    private String repositoryName;

    /**
     * A Double copied as it is, with no rounding or scaling.
     */
    private Double similarity;

    private String alarmCode;

    /**
     * faceImageUrl, pictureUrl and personFaceImageUrl are three distinct pictures. Each comes from
     * the record's getter of the same name, in the form the record holds it.
     */
    private String faceImageUrl;

    private String pictureUrl;

    private String personFaceImageUrl;

    /**
     * Longitude and latitude are Strings here, unlike the Double fields of NonVehicleRecord. The
     * record's getters must return String for the constructor to compile.
     */
    private String longitude;

    private String latitude;

    private String mapId;

    /**
     * The record must not be null. Each value is assigned directly, with no null checks or
     * defaults, so a null in the record stays null here.
     */
    public FaceSurveyMsgInfo(FaceRecognitionRecord record) {
        this.channelId = record.getChannelId();
        this.beginTime = record.getBeginTime();
        this.personId = record.getPersonId();
        this.personName = record.getPersonName();
        this.repositoryId = record.getRepositoryId();
        this.repositoryName = record.getRepositoryName();
        this.similarity = record.getSimilarity();
        this.alarmCode = record.getAlarmCode();
        this.faceImageUrl = record.getFaceImageUrl();
        this.pictureUrl = record.getPictureUrl();
        this.personFaceImageUrl = record.getPersonFaceImageUrl();
        this.longitude = record.getLongitude();
        this.latitude = record.getLatitude();
        this.mapId = record.getMapId();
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

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public Long getRepositoryId() {
        return repositoryId;
    }

    public void setRepositoryId(Long repositoryId) {
        this.repositoryId = repositoryId;
    }

    public String getRepositoryName() {
        return repositoryName;
    }

    public void setRepositoryName(String repositoryName) {
        this.repositoryName = repositoryName;
    }

    public Double getSimilarity() {
        return similarity;
    }

    public void setSimilarity(Double similarity) {
        this.similarity = similarity;
    }

    public String getAlarmCode() {
        return alarmCode;
    }

    public void setAlarmCode(String alarmCode) {
        this.alarmCode = alarmCode;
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

    public String getPersonFaceImageUrl() {
        return personFaceImageUrl;
    }

    public void setPersonFaceImageUrl(String personFaceImageUrl) {
        this.personFaceImageUrl = personFaceImageUrl;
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
