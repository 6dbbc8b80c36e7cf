package com.lanlavo.obms.restapi.api.v1s1.person.domain;

/**
 * A face picture of a person (table face_picture); the path is relative to the program's folder.
 */
public class FacePicture {

    private Long id;

    /**
     * Person.handlePersonId sets it; after face pictures change, Person.facePictureChanged makes
     * the features be fetched again.
     */
    private String personId;

    private String facePicture;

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
}
