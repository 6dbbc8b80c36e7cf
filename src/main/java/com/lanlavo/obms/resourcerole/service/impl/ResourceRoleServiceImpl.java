/*
 * Answers what roles grant by passing each list of role ids straight to the DAO and returning its
 * result unchanged. Nothing is cached or filtered here, so each call reads the stored grants
 * again.
 */
package com.lanlavo.obms.resourcerole.service.impl;

import com.lanlavo.obms.resourcerole.bean.ResourceRoleRelation;
import com.lanlavo.obms.resourcerole.dao.ResourceRoleDao;
import com.lanlavo.obms.resourcerole.service.ResourceRoleService;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ResourceRoleServiceImpl implements ResourceRoleService {

    @Resource
    private ResourceRoleDao resourceRoleDao;

    @Override
    public List<String> getMenuFunctionByRoleIds(List<Long> roleIds) {
        return resourceRoleDao.getMenuFunctionByRoleIds(roleIds);
    }

    @Override
    public List<ResourceRoleRelation> getAuthoritiedResourceIdByRoleIds(List<Long> roleIds) {
        // Returns both the type and the id of each granted resource, so callers can tell resources
        // apart by type.
        return resourceRoleDao.getAuthoritiedResourceIdByRoleIds(roleIds);
    }

    @Override
    public List<String> getAuthoritiedPersonOrganizationByRoleIds(List<Long> roleIds) {
        return resourceRoleDao.getAuthoritiedPersonOrganizationByRoleIds(roleIds);
    }
}
