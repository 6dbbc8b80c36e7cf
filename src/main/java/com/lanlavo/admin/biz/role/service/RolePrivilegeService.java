package com.lanlavo.admin.biz.role.service;

import com.lanlavo.admin.biz.role.bean.RolePrivilege;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What roles are granted: organizations, devices and channels.
 */
public interface RolePrivilegeService {

    /**
     * The organizations granted to the roles.
     */
    List<RolePrivilege> getRolePrivilegesByRoleIds(Collection<Long> roleIds);

    /**
     * The devices granted to the roles.
     */
    Set<String> getUserAuthDevice(List<Long> roleIds);

    /**
     * The channels granted to the roles.
     */
    Set<String> getUserAuthChannel(List<Long> roleIds);

    /**
     * The organizations granted to the role, each with the checked state "all".
     */
    Map<String, String> getOrgsPrivilege(Long roleId);

    /**
     * The devices and channels of the organization granted to the role, by device code or channel id, each with
     * the checked state "all".
     */
    Map<String, String> getDevsAndchnsPrivilege(String orgCode, Long roleId);
}
