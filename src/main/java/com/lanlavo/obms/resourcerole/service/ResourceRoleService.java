package com.lanlavo.obms.resourcerole.service;

import com.lanlavo.obms.resourcerole.bean.ResourceRoleRelation;

import java.util.List;

/**
 * What roles grant on the person side.
 */
public interface ResourceRoleService {

    /**
     * The function point codes (BuzFunAuthEnum) the roles grant.
     */
    List<String> getMenuFunctionByRoleIds(List<Long> roleIds);

    /**
     * The resources (person organizations, face repositories, ...) the roles are granted.
     */
    List<ResourceRoleRelation> getAuthoritiedResourceIdByRoleIds(List<Long> roleIds);

    /**
     * The codes of the person organizations the roles are granted.
     */
    List<String> getAuthoritiedPersonOrganizationByRoleIds(List<Long> roleIds);
}
