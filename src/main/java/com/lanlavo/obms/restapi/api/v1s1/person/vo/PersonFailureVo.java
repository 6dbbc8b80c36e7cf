/*
 * Collects the authorization failures of one person by category: access control, passage, face
 * comparison, entrance and lift. Each category is a list of the matching Vo, next to the person's
 * id and first and last name. Every list has both a getter and a setter, so a builder can set a
 * list once and add to it later through the getter. A list stays null until it is set, so a
 * category with no failures may be null rather than empty.
 */
package com.lanlavo.obms.restapi.api.v1s1.person.vo;

import java.util.List;

/**
 * Authorization failures of one person, by category.
 */
public class PersonFailureVo {

    private String personId;
    /**
     * The name is split into first and last parts here, while PersonFailureStatusVo carries a
     * single personName.
     */
    private String firstName;
    private String lastName;
    /**
     * There is one list per category, and each getter returns the stored list itself, not a copy.
     */
    private List<PersonFailureAccessInfoVo> accessInfos;
    private List<PersonFailurePassageInfoVo> passageInfos;
    private List<PersonFailureFaceComparisonInfoVo> faceComparisonInfos;
    private List<PersonFailureEntranceInfoVo> entranceInfos;
    private List<PersonFailureLiftInfoVo> liftInfos;

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public List<PersonFailureAccessInfoVo> getAccessInfos() {
        return accessInfos;
    }

    public void setAccessInfos(List<PersonFailureAccessInfoVo> accessInfos) {
        this.accessInfos = accessInfos;
    }

    public List<PersonFailurePassageInfoVo> getPassageInfos() {
        return passageInfos;
    }

    public void setPassageInfos(List<PersonFailurePassageInfoVo> passageInfos) {
        this.passageInfos = passageInfos;
    }

    public List<PersonFailureFaceComparisonInfoVo> getFaceComparisonInfos() {
        return faceComparisonInfos;
    }

    public void setFaceComparisonInfos(List<PersonFailureFaceComparisonInfoVo> faceComparisonInfos) {
        this.faceComparisonInfos = faceComparisonInfos;
    }

    public List<PersonFailureEntranceInfoVo> getEntranceInfos() {
        return entranceInfos;
    }

    public void setEntranceInfos(List<PersonFailureEntranceInfoVo> entranceInfos) {
        this.entranceInfos = entranceInfos;
    }

    public List<PersonFailureLiftInfoVo> getLiftInfos() {
        return liftInfos;
    }

    public void setLiftInfos(List<PersonFailureLiftInfoVo> liftInfos) {
        this.liftInfos = liftInfos;
    }
}
