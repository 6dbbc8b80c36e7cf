/*
 * Describes one repository person that a captured face resembles: ids, type, repository,
 * similarity score and personal details. FaceRecognitionRecord.convert(FaceReportPersonBean)
 * copies all of these into a recognition record except tel.
 */
package com.lanlavo.iams.biz.face.bean;

import java.util.Date;

/**
 * One face of a repository that a captured face resembles.
 */
public class FaceReportPersonBean {

    /**
     * A String id, copied into the record through setPersonId, while personTypeId and repositoryId
     * are Long.
     */
    private String personId;

    private String personName;

    private Long personTypeId;

    private String personTypeName;

    private Long repositoryId;

    private String repositoryName;

    /**
     * Integer source code of the repository; FaceRepositorySourceEnum.PLATFORM uses 1.
     */
    private Integer repositorySource;

    /**
     * Score of this face against the capture. It is copied to the recognition record's similarity
     * field, not to personSimilarity.
     */
    private Double similarity;

    /**
     * Kept as the raw Integer code; nothing here maps it to a label.
     */
    private Integer gender;

    private Date birthday;

    private String nationality;

    /**
     * Not copied by FaceRecognitionRecord.convert, which has no field for it.
     */
    private String tel;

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

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

}
