/*
 * Holds the organization a tree request was made for, plus the organizations, devices and channels
 * returned beneath it, as plain fields with no logic of their own. Lists are stored and handed
 * back as the same references, so a caller that edits a returned list edits this object.
 */
package com.lanlavo.admin.restapi.api.v1s1.tree.vo;

import java.util.List;

/**
 * An organization with the nodes below it, one level or a flat list of several levels linked by pId.
 */
public class GradeTreeDataVo {

    /**
     * orgCode and orgName match OrgNodeBaseVo, but this class does not extend it, so an instance
     * cannot be passed where an OrgNodeBaseVo is expected.
     */
    private String orgCode;

    private String orgName;

    private String domainId;

    private String sourceType;

    private String sourceId;

    private String associateId;

    /**
     * authority, domainId, sourceType, sourceId and associateId repeat fields of OrgNodeVo, so the
     * parent described here carries the same attributes as each organization in the list below it.
     */
    private String authority;

    /**
     * Null until set, so a list never set and an empty list are different states for any reader.
     */
    private List<OrgNodeVo> organizations;

    private List<DeviceNodeVo> devices;

    private List<ChannelNodeVo> channels;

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

    public String getDomainId() {
        return domainId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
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

    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public List<OrgNodeVo> getOrganizations() {
        return organizations;
    }

    public void setOrganizations(List<OrgNodeVo> organizations) {
        this.organizations = organizations;
    }

    public List<DeviceNodeVo> getDevices() {
        return devices;
    }

    public void setDevices(List<DeviceNodeVo> devices) {
        this.devices = devices;
    }

    public List<ChannelNodeVo> getChannels() {
        return channels;
    }

    public void setChannels(List<ChannelNodeVo> channels) {
        this.channels = channels;
    }
}
