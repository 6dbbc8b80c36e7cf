/*
 * Plain bean that carries an organization row and, in the same object, the conditions of an
 * organization search, so one instance can be passed as a mapper's parameter object.
 */
package com.lanlavo.admin.biz.organization.bean;

import java.util.Set;

/**
 * An organization. Codes grow by 3 characters a level below the root "001". childQueryLevel, isDomain and sourceTypes are search conditions; checked is the state computed for a role tree.
 */
public class Organization {

    /**
     * Numeric key; getDevsAndchnsPrivilege passes it as the organization filter of a device
     * search, which takes an id rather than a code.
     */
    private Long id;

    /**
     * Each level adds 3 characters to the root's 3, so the length gives the level: "001" is level
     * 1 and a 9-character code is level 3.
     */
    private String orgCode;

    private String orgName;

    private String orgSn;

    private Long domainId;

    private Integer sort;

    private Integer sourceType;

    private String sourceId;

    private String associateId;

    private String childQueryLevel;

    /**
     * Compared as the string "0", not as a boolean.
     */
    private String isDomain;

    /**
     * Several source types for one search, while sourceType is the single type of a row.
     */
    private Set<Integer> sourceTypes;

    /**
     * Set only through setChecked; nothing in the bean derives it from the other fields.
     */
    private String checked;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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

    public String getOrgSn() {
        return orgSn;
    }

    public void setOrgSn(String orgSn) {
        this.orgSn = orgSn;
    }

    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public Integer getSourceType() {
        return sourceType;
    }

    public void setSourceType(Integer sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getAssociateId() {
        return associateId;
    }

    public void setAssociateId(String associateId) {
        this.associateId = associateId;
    }

    public String getChildQueryLevel() {
        return childQueryLevel;
    }

    public void setChildQueryLevel(String childQueryLevel) {
        this.childQueryLevel = childQueryLevel;
    }

    public String getIsDomain() {
        return isDomain;
    }

    public void setIsDomain(String isDomain) {
        this.isDomain = isDomain;
    }

    public Set<Integer> getSourceTypes() {
        return sourceTypes;
    }

    public void setSourceTypes(Set<Integer> sourceTypes) {
        this.sourceTypes = sourceTypes;
    }

    public String getChecked() {
        return checked;
    }

    public void setChecked(String checked) {
        this.checked = checked;
    }
}
