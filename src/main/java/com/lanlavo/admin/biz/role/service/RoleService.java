package com.lanlavo.admin.biz.role.service;

import java.util.Set;

/**
 * Roles.
 */
public interface RoleService {

    /**
     * The roles of the user that are in force.
     */
    Set<Long> getEffectiveRoleIdsByUserId(Long userId);
}
