/*
 * Describes the person a face alarm matched, alongside the captured face, as plain fields with
 * getters and setters. Every field is a String, identifiers and dates included, so the sender's
 * text passes through without parsing or checks.
 */
package com.lanlavo.iams.common.notify.bean.alarm;

/**
 * The face match carried by a face alarm.
 */
public class AlarmMessageFaceRecord {

    private String tel;

    private String personId;

    private String personName;

    /**
     * The type id and type name are independent fields; setting one leaves the other as it was, as
     * with repositoryId and repositoryName.
     */
    private String personTypeId;

    private String personTypeName;

    /**
     * The repository id is a String here but a Long in FaceSurveyMsgInfo, so moving a value
     * between the two needs a conversion.
     */
    private String repositoryId;

    private String repositoryName;

    private String gender;

    /**
     * Free text, with no date type or format enforced.
     */
    private String birthday;

    private String nationality;

    /**
     * Text here, while FaceSurveyMsgInfo holds similarity as a Double. Its scale is whatever the
     * sender writes.
     */
    private String similarity;

    /**
     * Pairs with personFaceImageUrl. Both are plain addresses stored as given; no
     * PicturePathHandler call happens in this class.
     */
    private String captureFaceImageUrl;

    private String personFaceImageUrl;

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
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

    public String getPersonTypeId() {
        return personTypeId;
    }

    public void setPersonTypeId(String personTypeId) {
        this.personTypeId = personTypeId;
    }

    public String getPersonTypeName() {
        return personTypeName;
    }

    public void setPersonTypeName(String personTypeName) {
        this.personTypeName = personTypeName;
    }

    public String getRepositoryId() {
        return repositoryId;
    }

    public void setRepositoryId(String repositoryId) {
        this.repositoryId = repositoryId;
    }

    public String getRepositoryName() {
        return repositoryName;
    }

    public void setRepositoryName(String repositoryName) {
        this.repositoryName = repositoryName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getSimilarity() {
        return similarity;
    }

    public void setSimilarity(String similarity) {
        this.similarity = similarity;
    }

    public String getCaptureFaceImageUrl() {
        return captureFaceImageUrl;
    }

    public void setCaptureFaceImageUrl(String captureFaceImageUrl) {
        this.captureFaceImageUrl = captureFaceImageUrl;
    }

    public String getPersonFaceImageUrl() {
        return personFaceImageUrl;
    }

    public void setPersonFaceImageUrl(String personFaceImageUrl) {
        this.personFaceImageUrl = personFaceImageUrl;
    }

}
