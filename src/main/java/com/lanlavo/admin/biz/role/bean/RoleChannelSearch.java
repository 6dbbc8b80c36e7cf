/*
 * Parameter object for the RoleChannelMapper statements. Each statement reads only the fields it
 * needs, and a field left null means no filter of that kind.
 */
package com.lanlavo.admin.biz.role.bean;

import com.lanlavo.admin.biz.device.bean.DeviceTypeSearch;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Conditions of a search of granted channels. The keyword is already LIKE-escaped.
 */
public class RoleChannelSearch {

    /**
     * Role ids as numbers; roleId below is a single role held as a string, and
     * findSimpleRoleChannelByCondition accepts either.
     */
    private Collection<Long> keyRoleIds;

    /**
     * Device codes to keep; getDevsAndchnsPrivilege leaves this null and filters by orgCode
     * instead.
     */
    private Collection<String> deviceCodes;

    private String orgCode;

    /**
     * Goes into a LIKE pattern as is, so an unescaped "%" or "_" would match any text or any
     * single character.
     */
    private String keyword;

    /**
     * Upper bound on the rows returned by getRoleChannelByCondation.
     */
    private Integer maxLimit;

    private String roleId;

    private Set<Integer> unitTypes;

    /**
     * Device type filters used by getChannelsByCondition.
     */
    private List<DeviceTypeSearch> deviceTypeSearches;

    public Collection<Long> getKeyRoleIds() {
        return keyRoleIds;
    }

    public void setKeyRoleIds(Collection<Long> keyRoleIds) {
        this.keyRoleIds = keyRoleIds;
    }

    public Collection<String> getDeviceCodes() {
        return deviceCodes;
    }

    public void setDeviceCodes(Collection<String> deviceCodes) {
        this.deviceCodes = deviceCodes;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public Integer getMaxLimit() {
        return maxLimit;
    }

    public void setMaxLimit(Integer maxLimit) {
        this.maxLimit = maxLimit;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public Set<Integer> getUnitTypes() {
        return unitTypes;
    }

    public void setUnitTypes(Set<Integer> unitTypes) {
        this.unitTypes = unitTypes;
    }

    public List<DeviceTypeSearch> getDeviceTypeSearches() {
        return deviceTypeSearches;
    }

    public void setDeviceTypeSearches(List<DeviceTypeSearch> deviceTypeSearches) {
        this.deviceTypeSearches = deviceTypeSearches;
    }
}
