package com.lanlavo.obms.resourcerole.dao;

import com.lanlavo.obms.resourcerole.bean.ResourceRoleRelation;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * Function points (table role_function) and resources (table resource_role) granted to roles.
 */
public interface ResourceRoleDao {

    List<String> getMenuFunctionByRoleIds(@Param("roleIds") List<Long> roleIds);

    List<ResourceRoleRelation> getAuthoritiedResourceIdByRoleIds(@Param("roleIds") List<Long> roleIds);

    List<String> getAuthoritiedPersonOrganizationByRoleIds(@Param("roleIds") List<Long> roleIds);
}
