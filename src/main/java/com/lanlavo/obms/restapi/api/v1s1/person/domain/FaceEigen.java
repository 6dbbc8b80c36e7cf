/*
 * Stores one face feature row as a plain bean: the person it belongs to, the face picture it was
 * made from, the algorithm version and the feature text.
 */
package com.lanlavo.obms.restapi.api.v1s1.person.domain;

/**
 * The face feature a device's algorithm made of a face picture (table face_eigen).
 */
public class FaceEigen {

    private Long id;

    /**
     * Person.handlePersonId sets this on every feature in a person's list when the person receives
     * its id.
     */
    private String personId;

    private String facePicture;

    private String faceAlgorithmVersion;

    /**
     * Held and returned unchanged as text; nothing here reads or checks its content.
     */
    private String faceEigen;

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

    public String getFacePicture() {
        return facePicture;
    }

    public void setFacePicture(String facePicture) {
        this.facePicture = facePicture;
    }

    public String getFaceAlgorithmVersion() {
        return faceAlgorithmVersion;
    }

    public void setFaceAlgorithmVersion(String faceAlgorithmVersion) {
        this.faceAlgorithmVersion = faceAlgorithmVersion;
    }

    public String getFaceEigen() {
        return faceEigen;
    }

    public void setFaceEigen(String faceEigen) {
        this.faceEigen = faceEigen;
    }
}
