/*
 * MyBatis statements over role_channel. Three of them take a RoleChannelSearch as parameter object
 * and read whichever of its fields they use, while findChannelIdsByRoleId takes one role id named
 * roleId.
 */
package com.lanlavo.admin.biz.role.mapper;

import com.lanlavo.admin.biz.role.bean.RoleChannel;
import com.lanlavo.admin.biz.role.bean.RoleChannelSearch;
import com.lanlavo.admin.biz.role.bean.SimpleRoleChannel;

import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

/**
 * The role_channel table.
 */
public interface RoleChannelMapper {

    List<SimpleRoleChannel> findSimpleRoleChannelByCondition(RoleChannelSearch search);

    List<String> getChannelsByCondition(RoleChannelSearch search);

    Set<String> findChannelIdsByRoleId(@Param("roleId") Long roleId);

    List<RoleChannel> getRoleChannelByCondation(RoleChannelSearch search);
}
