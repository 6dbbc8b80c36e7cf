package com.lanlavo.obms.resourcerole.service;

import java.util.List;

/**
 * What roles grant on the person side.
 */
public interface ResourceRoleService {

    /**
     * The codes of the person organizations the roles are granted.
     */
    List<String> getAuthoritiedPersonOrganizationByRoleIds(List<Long> roleIds);
}
