/*
 * Answers device grant questions from the one role_device statement, either with the caller's
 * search or with a search built for a single role.
 */
package com.lanlavo.admin.biz.role.service.impl;

import com.lanlavo.admin.biz.role.bean.RoleDeviceSearch;
import com.lanlavo.admin.biz.role.mapper.RoleDeviceMapper;
import com.lanlavo.admin.biz.role.service.RoleDeviceService;

import jakarta.annotation.Resource;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.springframework.stereotype.Service;

@Service
public class RoleDeviceServiceImpl implements RoleDeviceService {

    @Resource
    private RoleDeviceMapper roleDeviceMapper;

    @Override
    public Set<String> getAuthDeviceCodes(RoleDeviceSearch search) {
        return roleDeviceMapper.getDeviceCodesByDeviceSearchCondition(search);
    }

    @Override
    public Set<String> findDeviceCodesByRoleId(Long roleId) {
        // With no role there is no query, only a new empty HashSet.
        if (roleId == null) {
            return new HashSet<>();
        }
        RoleDeviceSearch search = new RoleDeviceSearch();
        // Only the role is set, so neither device codes nor an organization narrow the result.
        search.setKeyRoleIds(Collections.singleton(roleId));
        return roleDeviceMapper.getDeviceCodesByDeviceSearchCondition(search);
    }
}
