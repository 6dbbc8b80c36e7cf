/*
 * Holds just the code and name of an organization, the part that OrgNodeVo extends with tree and
 * grant fields.
 */
package com.lanlavo.admin.restapi.api.v1s1.tree.vo;

/**
 * An organization node: code and name.
 */
public class OrgNodeBaseVo {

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
