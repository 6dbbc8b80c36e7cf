/*
 * Plain holder of two strings with no checks; either stays null until its setter is called.
 */
package com.lanlavo.obms.restapi.api.v1s1.person.bo;

/**
 * An organization of a person: its code and name.
 */
public class PersonOrgBaseInfo {

    /**
     * Stored as given, with no trim or validation.
     */
    private String orgCode;

    private String orgName;

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }
}
