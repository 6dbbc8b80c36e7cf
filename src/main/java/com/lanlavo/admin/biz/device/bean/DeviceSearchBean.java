/*
 * Carries the filters of a device search to DeviceMapper. getDeviceByCondation and
 * findDeviceCodesByCondition both read it as their parameter object. The role and the limit matter
 * to the code search, as DeviceService describes it. The other searches have no role restriction.
 */
package com.lanlavo.admin.biz.device.bean;

import java.util.List;

/**
 * Conditions of a device search; the type searches are alternatives. The keyword is already LIKE-escaped.
 */
public class DeviceSearchBean {

    /**
     * With a role set, the code search keeps only the devices granted to that role.
     */
    private Long roleId;

    /**
     * Each element is one alternative. A device matches when it matches any one of them.
     */
    private List<DeviceTypeSearch> deviceTypeSearches;

    private String keyword;

    private String ip;

    private Integer deviceStatus;

    private Long orgId;

    /**
     * Upper bound on how many codes findDeviceCodesByCondition returns.
     */
    private Integer maxLimit;

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    public List<DeviceTypeSearch> getDeviceTypeSearches() {
        return deviceTypeSearches;
    }

    public void setDeviceTypeSearches(List<DeviceTypeSearch> deviceTypeSearches) {
        this.deviceTypeSearches = deviceTypeSearches;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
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

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Integer getMaxLimit() {
        return maxLimit;
    }

    public void setMaxLimit(Integer maxLimit) {
        this.maxLimit = maxLimit;
    }
}
