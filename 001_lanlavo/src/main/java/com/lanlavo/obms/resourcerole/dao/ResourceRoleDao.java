package com.lanlavo.obms.resourcerole.dao;

import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * Resources granted to roles (table resource_role).
 */
public interface ResourceRoleDao {

    List<String> getAuthoritiedPersonOrganizationByRoleIds(@Param("roleIds") List<Long> roleIds);
}
