/*
 * Holds the parameters of a keyword search as the client sent them: the keyword, the organization,
 * single-valued filters on domain, source type, protocol type and add type, a list of resource
 * types and a role id. Only keyword and domain carry constraint annotations. The other fields are
 * stored as received.
 */
package com.lanlavo.admin.restapi.api.v1s1.tree.xo;

import com.lanlavo.commons.annotations.LongString;

import java.util.List;

import org.hibernate.validator.constraints.Length;

/**
 * Request of a keyword search in the role-configuration tree below an organization (the root "001" when none is
 * given).
 */
public class SearchGradeDeviceTreeXo {

    @Length(max = 50, message = "Argument [{0}] out of range.")
    private String keyword;

    private String orgCode;

    @LongString(max = 1)
    private String domain;

    private String sourceType;

    private String protocolType;

    /**
     * Holds a single add type, unlike the addTypes list of ResourceConditionXo.
     */
    private String addType;

    private List<String> resourceTypes;

    /**
     * A Long rather than a long, so an absent role id is null instead of 0.
     */
    private Long roleId;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(String protocolType) {
        this.protocolType = protocolType;
    }

    public String getAddType() {
        return addType;
    }

    public void setAddType(String addType) {
        this.addType = addType;
    }

    public List<String> getResourceTypes() {
        return resourceTypes;
    }

    public void setResourceTypes(List<String> resourceTypes) {
        this.resourceTypes = resourceTypes;
    }

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }
}
