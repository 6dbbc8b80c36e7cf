/*
 * Carries the extension part of a person: nickname, address, identity document type and number,
 * nationality, birthday, company, department, position, and an encryptIdNoByHand value. Every
 * field has a setter and none has a getter here, and all values are strings.
 */
package com.lanlavo.obms.restapi.api.v1s1.person.xo;

/**
 * Extension data of a person (identity document, employer).
 */
public class PersonExtensionInfoXo {

    private String nickName;
    private String address;
    private String idType;
    /**
     * idNo is stored as given next to encryptIdNoByHand, and this class does no encryption itself.
     */
    private String idNo;
    private String nationalityId;
    /**
     * Birthday is a string, so its format is not checked here.
     */
    private String birthday;
    private String companyName;
    private String department;
    private String position;
    private String encryptIdNoByHand;

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public void setNationalityId(String nationalityId) {
        this.nationalityId = nationalityId;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setEncryptIdNoByHand(String encryptIdNoByHand) {
        this.encryptIdNoByHand = encryptIdNoByHand;
    }
}
