/*
 * Holds one person id and all of that person's organization codes in a single String rather than a
 * list; this class neither splits nor checks it.
 */
package com.lanlavo.ipms.v1s1.group.bean;

/**
 * A person with the organizations the person belongs to.
 */
public class AcPersonBean {

    private String personId;

    private String orgCodes;

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getOrgCodes() {
        return orgCodes;
    }

    public void setOrgCodes(String orgCodes) {
        this.orgCodes = orgCodes;
    }
}
