/*
 * Carries the base part of a person: source, id, first and last name, gender, email, phone,
 * remark, face pictures with an image size, and both a single org code and a list of org codes.
 * Source, id, first name, email, face pictures and the org code list can be read back. The
 * remaining fields have setters only.
 */
package com.lanlavo.obms.restapi.api.v1s1.person.xo;

import java.util.List;

/**
 * Base data of a person: id, names, organizations, contact and face pictures.
 */
public class PersonBaseInfoXo {

    private String source;
    private String personId;
    private String firstName;
    private String lastName;
    private String gender;
    private String email;
    private String tel;
    private String remark;
    /**
     * A primitive long, so it reads 0 when never set, not null.
     */
    private long imageSize;
    private List<String> facePictures;
    /**
     * orgCode holds one code and orgCodes a list. They are set separately, and neither is filled
     * from the other here.
     */
    private String orgCode;
    private List<String> orgCodes;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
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

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setImageSize(long imageSize) {
        this.imageSize = imageSize;
    }

    public List<String> getFacePictures() {
        return facePictures;
    }

    public void setFacePictures(List<String> facePictures) {
        this.facePictures = facePictures;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public List<String> getOrgCodes() {
        return orgCodes;
    }

    public void setOrgCodes(List<String> orgCodes) {
        this.orgCodes = orgCodes;
    }
}
