package com.lanlavo.obms.restapi.api.v1s1.personorganization.domain;

/**
 * An organization of persons, as kept in the person organization cache.
 */
public class PersonOrganization {

    /**
     * Three characters per level; the parent's code is this one without its last three.
     */
    private String orgCode;

    private String orgName;

    /**
     * Where the organization comes from (PersonSourceEnum int code).
     */
    private Integer sourceType;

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

    /**
     * Boxed, so it is null when the source is not set.
     */
    public Integer getSourceType() {
        return sourceType;
    }

    public void setSourceType(Integer sourceType) {
        this.sourceType = sourceType;
    }
}
