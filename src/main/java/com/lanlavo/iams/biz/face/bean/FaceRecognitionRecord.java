/*
 * Adds the details of one matched repository person to a detection record, plus place, alarm and
 * time-bucket fields. Capture fields come from the inherited convert(FaceReportBean) and person
 * fields from the convert(FaceReportPersonBean) overload. The two methods write different fields,
 * so they can run in either order, with one report and one similar face per record. alarmCode,
 * latitude, longitude, mapId, personFaceImageUrl and the two stat times are set by neither
 * convert.
 */
package com.lanlavo.iams.biz.face.bean;

import java.util.Date;

/**
 * A captured face matched to one repository face.
 */
public class FaceRecognitionRecord extends FaceDetectionRecord {

    private String personName;

    private Long personTypeId;

    private String personTypeName;

    private Long repositoryId;

    private String repositoryName;

    /**
     * Copied as the raw Integer. FaceRepositorySourceEnum.PLATFORM has source 1, and nothing here
     * ties the value to a constant.
     */
    private Integer repositorySource;

    /**
     * Holds the matched person's score from the report. convert does not copy it into the
     * inherited personSimilarity, which stays a separate field.
     */
    private Double similarity;

    private Integer gender;

    private Date birthday;

    private String nationality;

    private String alarmCode;

    /**
     * A String here, while FaceReportBean carries latitude and longitude as Double; neither
     * convert copies them.
     */
    private String latitude;

    private String longitude;

    private String mapId;

    private String personFaceImageUrl;

    /**
     * Set only through its setter; nothing here derives it or statTimeByDay from beginTime.
     */
    private Date statTimeByHour;

    private Date statTimeByDay;

    /**
     * Copies every person field except tel, which this record has no field for. Each copied value
     * overwrites the current one, null included.
     */
    public void convert(FaceReportPersonBean person) {
        // personId is a private field of the parent, so it is set through the inherited setter
        // instead of directly.
        setPersonId(person.getPersonId());
        this.personName = person.getPersonName();
        this.personTypeId = person.getPersonTypeId();
        this.personTypeName = person.getPersonTypeName();
        this.repositoryId = person.getRepositoryId();
        this.repositoryName = person.getRepositoryName();
        this.repositorySource = person.getRepositorySource();
        this.similarity = person.getSimilarity();
        this.gender = person.getGender();
        this.birthday = person.getBirthday();
        this.nationality = person.getNationality();
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public Long getPersonTypeId() {
        return personTypeId;
    }

    public void setPersonTypeId(Long personTypeId) {
        this.personTypeId = personTypeId;
    }

    public String getPersonTypeName() {
        return personTypeName;
    }

    public void setPersonTypeName(String personTypeName) {
        this.personTypeName = personTypeName;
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

    public Integer getRepositorySource() {
        return repositorySource;
    }

    public void setRepositorySource(Integer repositorySource) {
        this.repositorySource = repositorySource;
    }

    public Double getSimilarity() {
        return similarity;
    }

    public void setSimilarity(Double similarity) {
        this.similarity = similarity;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getAlarmCode() {
        return alarmCode;
    }

    public void setAlarmCode(String alarmCode) {
        this.alarmCode = alarmCode;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getMapId() {
        return mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public String getPersonFaceImageUrl() {
        return personFaceImageUrl;
    }

    public void setPersonFaceImageUrl(String personFaceImageUrl) {
        this.personFaceImageUrl = personFaceImageUrl;
    }

    public Date getStatTimeByHour() {
        return statTimeByHour;
    }

    public void setStatTimeByHour(Date statTimeByHour) {
        this.statTimeByHour = statTimeByHour;
    }

    public Date getStatTimeByDay() {
        return statTimeByDay;
    }

    public void setStatTimeByDay(Date statTimeByDay) {
        this.statTimeByDay = statTimeByDay;
    }

}
