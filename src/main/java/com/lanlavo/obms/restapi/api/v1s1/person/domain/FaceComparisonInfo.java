/*
 * Holds one face comparison group's id and name, with no person id. Person.prdPersonInfo reads
 * only the group id of each entry to build the cached list of group ids.
 */
package com.lanlavo.obms.restapi.api.v1s1.person.domain;

/**
 * A face comparison group (face repository) of a person.
 */
public class FaceComparisonInfo {

    private Long faceComparisonGroupId;

    private String faceComparisonGroupName;

    public Long getFaceComparisonGroupId() {
        return faceComparisonGroupId;
    }

    public void setFaceComparisonGroupId(Long faceComparisonGroupId) {
        this.faceComparisonGroupId = faceComparisonGroupId;
    }

    public String getFaceComparisonGroupName() {
        return faceComparisonGroupName;
    }

    public void setFaceComparisonGroupName(String faceComparisonGroupName) {
        this.faceComparisonGroupName = faceComparisonGroupName;
    }
}
