/*
 * Links one person id to one face comparison group and carries the group's id and name as a plain
 * bean. Person.handlePersonId rewrites the person id of every entry in a person's face comparison
 * list when the person gets its id.
 */
package com.lanlavo.obms.restapi.api.v1s1.person.domain;

/**
 * A person's membership of a face comparison group (face repository), with the group's name.
 */
public class FaceComparison {

    private String personId;

    private Long faceComparisonGroupId;

    private String faceComparisonGroupName;

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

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
