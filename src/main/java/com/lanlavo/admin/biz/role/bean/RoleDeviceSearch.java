/*
 * Parameter object of getDeviceCodesByDeviceSearchCondition; device codes and organization narrow
 * the result only when they are set.
 */
package com.lanlavo.admin.biz.role.bean;

import java.util.Collection;

/**
 * Conditions of a search of granted devices.
 */
public class RoleDeviceSearch {

    private Collection<Long> keyRoleIds;

    private Collection<String> deviceCodes;

    /**
     * The organization's numeric id, not its code, so a caller holding a code must look the
     * organization up first.
     */
    private Long orgId;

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

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }
}
