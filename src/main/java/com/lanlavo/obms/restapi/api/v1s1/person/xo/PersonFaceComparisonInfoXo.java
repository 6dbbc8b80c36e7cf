/*
 * Carries the face comparison part of a person: a list of group ids, a single group id, and a
 * string switch that enables groups.
 */
package com.lanlavo.obms.restapi.api.v1s1.person.xo;

import java.util.List;

/**
 * Face comparison groups (face repositories) a person belongs to.
 */
public class PersonFaceComparisonInfoXo {

    /**
     * The list and the single id are separate fields, so setting one does not change the other.
     * Whoever reads them must decide which one to use.
     */
    private List<String> faceComparisonGroupIds;
    private String faceComparisonGroupId;
    private String enableFaceComparisonGroup;

    public List<String> getFaceComparisonGroupIds() {
        return faceComparisonGroupIds;
    }

    public void setFaceComparisonGroupIds(List<String> faceComparisonGroupIds) {
        this.faceComparisonGroupIds = faceComparisonGroupIds;
    }

    public String getFaceComparisonGroupId() {
        return faceComparisonGroupId;
    }

    public void setFaceComparisonGroupId(String faceComparisonGroupId) {
        this.faceComparisonGroupId = faceComparisonGroupId;
    }

    public void setEnableFaceComparisonGroup(String enableFaceComparisonGroup) {
        this.enableFaceComparisonGroup = enableFaceComparisonGroup;
    }
}
