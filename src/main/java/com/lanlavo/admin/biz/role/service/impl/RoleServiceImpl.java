/*
 * Spring service that answers a user's effective role ids by handing the user id to the role
 * mapper's query.
 */
package com.lanlavo.admin.biz.role.service.impl;

import com.lanlavo.admin.biz.role.mapper.RoleMapper;
import com.lanlavo.admin.biz.role.service.RoleService;

import jakarta.annotation.Resource;

import java.util.Set;

import org.springframework.stereotype.Service;

@Service
public class RoleServiceImpl implements RoleService {

    @Resource
    private RoleMapper roleMapper;

    @Override
    public Set<Long> getEffectiveRoleIdsByUserId(Long userId) {
        // Returns the mapper's set directly.
        return roleMapper.findEffectiveRoleIdsByUserId(userId);
    }
}
