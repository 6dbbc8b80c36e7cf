/*
 * Describes one alternative of a device search. Its conditions are category, types, protocols,
 * capability mask, source types and login types. DeviceSearchBean holds a list of these, and
 * isEmpty tells whether this alternative sets any condition at all.
 */
package com.lanlavo.admin.biz.device.bean;

import java.util.Set;

/**
 * One alternative of a device search: category, types, protocols, capability bits (any one), source types and login types.
 */
public class DeviceTypeSearch {

    private Integer deviceCategory;

    private Set<String> deviceTypes;

    private Set<String> protocolTypes;

    /**
     * A mask of capability bits laid out as in DeviceCapability. For example, VIDEO (bit 0) and
     * ALARM (bit 2) give binary 101 = 5, and a device with either bit matches.
     */
    private Long deviceCapabilities;

    private Set<Integer> sourceTypes;

    private Set<String> loginTypes;

    public Integer getDeviceCategory() {
        return deviceCategory;
    }

    public void setDeviceCategory(Integer deviceCategory) {
        this.deviceCategory = deviceCategory;
    }

    public Set<String> getDeviceTypes() {
        return deviceTypes;
    }

    public void setDeviceTypes(Set<String> deviceTypes) {
        this.deviceTypes = deviceTypes;
    }

    public Set<String> getProtocolTypes() {
        return protocolTypes;
    }

    public void setProtocolTypes(Set<String> protocolTypes) {
        this.protocolTypes = protocolTypes;
    }

    public Long getDeviceCapabilities() {
        return deviceCapabilities;
    }

    public void setDeviceCapabilities(Long deviceCapabilities) {
        this.deviceCapabilities = deviceCapabilities;
    }

    public Set<Integer> getSourceTypes() {
        return sourceTypes;
    }

    public void setSourceTypes(Set<Integer> sourceTypes) {
        this.sourceTypes = sourceTypes;
    }

    public Set<String> getLoginTypes() {
        return loginTypes;
    }

    public void setLoginTypes(Set<String> loginTypes) {
        this.loginTypes = loginTypes;
    }
    /**
     * True when no condition is set.
     */
    public boolean isEmpty() {
        // A null set and an empty set both count as unset, so an alternative built only from empty
        // sets reports empty. A category alone makes it non-empty. So does a capability mask of 0,
        // since only null is tested for the capability.
        return deviceCategory == null && (deviceTypes == null || deviceTypes.isEmpty())
                && (protocolTypes == null || protocolTypes.isEmpty()) && deviceCapabilities == null
                && (sourceTypes == null || sourceTypes.isEmpty()) && (loginTypes == null || loginTypes.isEmpty());
    }
}
