package com.lanlavo.admin.biz.role.mapper;

import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

/**
 * The sys_role and user_role tables.
 */
public interface RoleMapper {

    /**
     * The roles given to the user.
     */
    List<Long> findRoleIdsByUserId(@Param("userId") Long userId);

    /**
     * The roles given to the user that exist.
     */
    Set<Long> findEffectiveRoleIdsByUserId(@Param("userId") Long userId);
}
