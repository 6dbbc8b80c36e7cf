/*
 * Gathers what one device tree request needs in a single mutable bean: who asks (a user, one role
 * or a set of roles), where in the organization tree to start, what to match (keyword, ip, status,
 * source and device types), and sets for privileges, channels and device codes. It has plain
 * getters and setters with no checks. Collections are stored by reference, so one set can be
 * shared and grown by whoever holds it, and every field is null until set.
 */
package com.lanlavo.admin.biz.tree.bean;

import com.lanlavo.admin.biz.device.bean.DeviceSearchBean;
import com.lanlavo.admin.biz.device.bean.DeviceTypeSearch;
import com.lanlavo.admin.biz.device.constants.DeviceResourceEnum;

import java.util.List;
import java.util.Set;

/**
 * Conditions of a device tree request, and what the tree building collects on the way (role grants, map channels). keyword is LIKE-escaped, keywordTmp is the raw keyword.
 */
public class TreeNodeFilterCondition {

    private Long currentUserId;

    /**
     * A single role beside the set in roleIds; the bean does not keep the two in step, so a caller
     * reads whichever one it set.
     */
    private Long roleId;

    /**
     * Same type as the result of RoleService.getEffectiveRoleIdsByUserId, so that set can be
     * stored here as it is; the List from UserService.getRoleIdByUserId would need converting
     * first.
     */
    private Set<Long> roleIds;

    private Long orgId;

    private String orgCode;

    /**
     * A wrapper Integer like deviceStatus, filterEmptyDevice and assistFindSize: null means not
     * given, and unboxing a null one into an int throws NullPointerException.
     */
    private Integer orgCount;

    private String treeType;

    private String isDomain;

    private String keyword;

    private String keywordTmp;

    private String mapId;

    private String ip;

    private Integer deviceStatus;

    private Integer filterEmptyDevice;

    private String orgType;

    private Integer assistFindSize;

    /**
     * A Set, so a source type added twice counts once; TreeNodeBean.sourceType is a String, so
     * comparing against it needs a conversion.
     */
    private Set<Integer> sourceTypes;

    private List<DeviceTypeSearch> deviceTypeSearchs;

    private List<ResourceNodeFilterCondition> resourceNodeFilterConditions;

    private DeviceSearchBean deviceSearchBean;

    private List<DeviceResourceEnum> deviceResourceEnums;

    /**
     * Like channelIds and deviceCodes, a Set of Strings: adding the same value twice keeps one
     * entry, so size() counts distinct values.
     */
    private Set<String> privilegeResources;

    private Set<String> channelIds;

    private Set<String> deviceCodes;

    public Long getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(Long currentUserId) {
        this.currentUserId = currentUserId;
    }

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    public Set<Long> getRoleIds() {
        return roleIds;
    }

    /**
     * Keeps the caller's set itself, so later changes to that set show through getRoleIds.
     */
    public void setRoleIds(Set<Long> roleIds) {
        this.roleIds = roleIds;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public Integer getOrgCount() {
        return orgCount;
    }

    public void setOrgCount(Integer orgCount) {
        this.orgCount = orgCount;
    }

    public String getTreeType() {
        return treeType;
    }

    public void setTreeType(String treeType) {
        this.treeType = treeType;
    }

    public String getIsDomain() {
        return isDomain;
    }

    public void setIsDomain(String isDomain) {
        this.isDomain = isDomain;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeywordTmp() {
        return keywordTmp;
    }

    public void setKeywordTmp(String keywordTmp) {
        this.keywordTmp = keywordTmp;
    }

    public String getMapId() {
        return mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Integer getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(Integer deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public Integer getFilterEmptyDevice() {
        return filterEmptyDevice;
    }

    public void setFilterEmptyDevice(Integer filterEmptyDevice) {
        this.filterEmptyDevice = filterEmptyDevice;
    }

    public String getOrgType() {
        return orgType;
    }

    public void setOrgType(String orgType) {
        this.orgType = orgType;
    }

    public Integer getAssistFindSize() {
        return assistFindSize;
    }

    public void setAssistFindSize(Integer assistFindSize) {
        this.assistFindSize = assistFindSize;
    }

    public Set<Integer> getSourceTypes() {
        return sourceTypes;
    }

    public void setSourceTypes(Set<Integer> sourceTypes) {
        this.sourceTypes = sourceTypes;
    }

    public List<DeviceTypeSearch> getDeviceTypeSearchs() {
        return deviceTypeSearchs;
    }

    public void setDeviceTypeSearchs(List<DeviceTypeSearch> deviceTypeSearchs) {
        this.deviceTypeSearchs = deviceTypeSearchs;
    }

    public List<ResourceNodeFilterCondition> getResourceNodeFilterConditions() {
        return resourceNodeFilterConditions;
    }

    public void setResourceNodeFilterConditions(List<ResourceNodeFilterCondition> resourceNodeFilterConditions) {
        this.resourceNodeFilterConditions = resourceNodeFilterConditions;
    }

    public DeviceSearchBean getDeviceSearchBean() {
        return deviceSearchBean;
    }

    public void setDeviceSearchBean(DeviceSearchBean deviceSearchBean) {
        this.deviceSearchBean = deviceSearchBean;
    }

    public List<DeviceResourceEnum> getDeviceResourceEnums() {
        return deviceResourceEnums;
    }

    public void setDeviceResourceEnums(List<DeviceResourceEnum> deviceResourceEnums) {
        this.deviceResourceEnums = deviceResourceEnums;
    }

    public Set<String> getPrivilegeResources() {
        return privilegeResources;
    }

    public void setPrivilegeResources(Set<String> privilegeResources) {
        this.privilegeResources = privilegeResources;
    }

    public Set<String> getChannelIds() {
        return channelIds;
    }

    /**
     * Stores the reference; a set obtained from getChannelIds can be filled in place without
     * calling this setter again.
     */
    public void setChannelIds(Set<String> channelIds) {
        this.channelIds = channelIds;
    }

    public Set<String> getDeviceCodes() {
        return deviceCodes;
    }

    public void setDeviceCodes(Set<String> deviceCodes) {
        this.deviceCodes = deviceCodes;
    }
}
