package com.lanlavo.admin.biz.role.service;

import com.lanlavo.admin.biz.role.bean.RoleDeviceSearch;

import java.util.Set;

/**
 * Devices granted to roles.
 */
public interface RoleDeviceService {

    /**
     * Passes the search to the mapper as it is, with every condition that is set.
     */
    Set<String> getAuthDeviceCodes(RoleDeviceSearch search);

    /**
     * The devices granted to the role; empty for no role.
     */
    Set<String> findDeviceCodesByRoleId(Long roleId);
}
