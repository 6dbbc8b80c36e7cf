/*
 * Pairs one person id with the face comparison group entries of that person; the setter keeps the
 * given list itself and the getter hands back that same list, so a caller's later edits to it show
 * up here.
 */
package com.lanlavo.obms.restapi.api.v1s1.person.domain;

import java.util.List;

/**
 * The face comparison groups of one person.
 */
public class PersonFaceComparison {

    private String personId;

    private List<FaceComparisonInfo> faceComparisonGroups;

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public List<FaceComparisonInfo> getFaceComparisonGroups() {
        return faceComparisonGroups;
    }

    public void setFaceComparisonGroups(List<FaceComparisonInfo> faceComparisonGroups) {
        this.faceComparisonGroups = faceComparisonGroups;
    }
}
