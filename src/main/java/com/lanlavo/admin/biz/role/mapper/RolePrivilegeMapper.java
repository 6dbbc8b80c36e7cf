/*
 * MyBatis statement over role_privilege; nodeType limits the rows to one kind of node, and
 * RolePrivilegeServiceImpl passes the organization node type.
 */
package com.lanlavo.admin.biz.role.mapper;

import com.lanlavo.admin.biz.role.bean.RolePrivilege;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * The role_privilege table.
 */
public interface RolePrivilegeMapper {

    List<RolePrivilege> getRolePrivilegeByRoleIds(@Param("roleIds") Collection<Long> roleIds,
                                                  @Param("nodeType") Integer nodeType);
}
