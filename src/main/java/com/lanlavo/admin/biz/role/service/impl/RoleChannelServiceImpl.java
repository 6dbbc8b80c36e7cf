/*
 * Hands each role channel query to RoleChannelMapper unchanged; only findChannelIdsByRoleId adds
 * logic of its own.
 */
package com.lanlavo.admin.biz.role.service.impl;

import com.lanlavo.admin.biz.role.bean.RoleChannel;
import com.lanlavo.admin.biz.role.bean.RoleChannelSearch;
import com.lanlavo.admin.biz.role.bean.SimpleRoleChannel;
import com.lanlavo.admin.biz.role.mapper.RoleChannelMapper;
import com.lanlavo.admin.biz.role.service.RoleChannelService;

import jakarta.annotation.Resource;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Service;

@Service
public class RoleChannelServiceImpl implements RoleChannelService {

    @Resource
    private RoleChannelMapper roleChannelMapper;

    @Override
    public List<SimpleRoleChannel> findSimpleRoleChannelByCondition(RoleChannelSearch search) {
        return roleChannelMapper.findSimpleRoleChannelByCondition(search);
    }

    @Override
    public List<String> getChannelsByCondition(RoleChannelSearch search) {
        return roleChannelMapper.getChannelsByCondition(search);
    }

    @Override
    public Set<String> findChannelIdsByRoleId(Long roleId) {
        // A null role skips the query and returns a new empty HashSet, so the caller gets an empty
        // result rather than whatever the statement would make of a null id.
        if (roleId == null) {
            return new HashSet<>();
        }
        // Duplicate channel ids collapse, because the statement's result is a Set.
        return roleChannelMapper.findChannelIdsByRoleId(roleId);
    }

    @Override
    public List<RoleChannel> getRoleChannelByCondation(RoleChannelSearch search) {
        return roleChannelMapper.getRoleChannelByCondation(search);
    }
}
