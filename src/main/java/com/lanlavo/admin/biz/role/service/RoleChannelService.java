package com.lanlavo.admin.biz.role.service;

import com.lanlavo.admin.biz.role.bean.RoleChannel;
import com.lanlavo.admin.biz.role.bean.RoleChannelSearch;
import com.lanlavo.admin.biz.role.bean.SimpleRoleChannel;

import java.util.List;
import java.util.Set;

/**
 * Channels granted to roles.
 */
public interface RoleChannelService {

    /**
     * The channels granted to the search's roles (keyRoleIds, or roleId), among its devices, in its organization
     * and with the keyword in their names when these are set.
     */
    List<SimpleRoleChannel> findSimpleRoleChannelByCondition(RoleChannelSearch search);

    /**
     * The codes of the devices that have channels in the search's organization, of the search's device types,
     * granted to one of its roles when roles are set.
     */
    List<String> getChannelsByCondition(RoleChannelSearch search);

    /**
     * The channels granted to the role; empty for no role.
     */
    Set<String> findChannelIdsByRoleId(Long roleId);

    /**
     * The granted channels with the keyword in their names, of the given unit types, at most maxLimit, each with
     * every role granting it.
     */
    List<RoleChannel> getRoleChannelByCondation(RoleChannelSearch search);
}
