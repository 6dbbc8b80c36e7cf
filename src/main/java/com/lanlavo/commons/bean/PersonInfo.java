/*
 * Mutable record of a person as stored in the Redis hash named by
 * CacheNameEnum.ACCESS_PERSONID_PERSON_INFO. It holds two ids, the numeric id and the string
 * personId, which are separate fields with no link enforced here, and nothing is validated.
 */
package com.lanlavo.commons.bean;

import java.util.List;

/**
 * A person as kept in the person cache.
 */
public class PersonInfo {

    private String personPic;

    private Long id;

    private String personId;

    private String firstName;

    private String lastName;

    /**
     * A single string kept apart from orgCode below; each is set and read on its own, so updating
     * one leaves the other unchanged.
     */
    private String orgCodes;

    /** The person's own organization. */
    private String orgCode;

    private String sipId;

    private Integer householder;

    /**
     * Held by reference: the list given to setFaceComparisonGroupIds is the one returned, and it
     * may be null rather than empty.
     */
    private List<Long> faceComparisonGroupIds;

    public String getPersonPic() {
        return personPic;
    }

    public void setPersonPic(String personPic) {
        this.personPic = personPic;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getOrgCodes() {
        return orgCodes;
    }

    public void setOrgCodes(String orgCodes) {
        this.orgCodes = orgCodes;
    }

    public String getSipId() {
        return sipId;
    }

    public void setSipId(String sipId) {
        this.sipId = sipId;
    }

    public Integer getHouseholder() {
        return householder;
    }

    public void setHouseholder(Integer householder) {
        this.householder = householder;
    }

    public List<Long> getFaceComparisonGroupIds() {
        return faceComparisonGroupIds;
    }

    public void setFaceComparisonGroupIds(List<Long> faceComparisonGroupIds) {
        this.faceComparisonGroupIds = faceComparisonGroupIds;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }
}
