package com.lanlavo.obms.passagerule.domain;

/**
 * An organization bound to a passage rule (or owning a device): its code and name.
 */
public class OrgCodeNameInfo {

    /**
     * Code of the organization; its name is carried with it in the rule read.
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
