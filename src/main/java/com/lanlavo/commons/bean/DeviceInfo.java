/*
 * Mutable device record that nests its units, each of which nests its channels, giving a tree of
 * device, then DeviceUnitInfo, then DeviceChannelInfo. Jackson fills it from JSON, and
 * @JsonIgnoreProperties(ignoreUnknown = true) lets a payload carry fields this class lacks without
 * failing. Every number is a wrapper type, so a missing value reads as null, and nothing here is
 * validated.
 */
package com.lanlavo.commons.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A device with its units and channels. Capabilities are binary strings, bit 0 at the right end.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceInfo {

    private String code;

    private String name;

    private String orgCode;

    private String deviceIp;

    private Integer category;

    private String type;

    private String protocol;

    /**
     * The string is read as a whole by digit place from the right end, not by length. For example,
     * in "100" only bit 2 is set, and "0100" means the same.
     */
    private String capability;

    private Long domainId;

    private Integer domainAuthority;

    private Integer sourceType;

    private String sourceId;

    private String associateId;

    private String sn;

    private String manufacturer;

    private String model;

    private String softwareVersion;

    private String loginType;

    private Integer authority;

    /**
     * Held by reference: setUnits keeps the caller's list and getUnits hands back that same list,
     * so edits made through either side show in both. It is null when no units were given.
     */
    private List<DeviceUnitInfo> units;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public Integer getCategory() {
        return category;
    }

    public void setCategory(Integer category) {
        this.category = category;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getCapability() {
        return capability;
    }

    public void setCapability(String capability) {
        this.capability = capability;
    }

    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    public Integer getDomainAuthority() {
        return domainAuthority;
    }

    public void setDomainAuthority(Integer domainAuthority) {
        this.domainAuthority = domainAuthority;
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

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public Integer getAuthority() {
        return authority;
    }

    public void setAuthority(Integer authority) {
        this.authority = authority;
    }

    public List<DeviceUnitInfo> getUnits() {
        return units;
    }

    public void setUnits(List<DeviceUnitInfo> units) {
        this.units = units;
    }
    /**
     * The model as shown in the tree.
     */
    public String getDeviceModelStr() {
        // Returns the model field itself, so setModel changes both getters. Jackson also writes
        // this getter out as a deviceModelStr property. Having no setter, that property is skipped
        // on reading thanks to ignoreUnknown.
        return model;
    }
}
