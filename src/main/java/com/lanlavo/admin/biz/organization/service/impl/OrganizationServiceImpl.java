/*
 * Passes each organization call straight to OrganizationMapper with its arguments unchanged, so
 * every filter rule lives in the mapped statements.
 */
package com.lanlavo.admin.biz.organization.service.impl;

import com.lanlavo.admin.biz.organization.bean.Organization;
import com.lanlavo.admin.biz.organization.mapper.OrganizationMapper;
import com.lanlavo.admin.biz.organization.service.OrganizationService;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class OrganizationServiceImpl implements OrganizationService {

    @Resource
    private OrganizationMapper organizationMapper;

    @Override
    public List<Organization> getOrganizations() {
        return organizationMapper.getOrganizations();
    }

    @Override
    public List<Organization> getAllChildOrganizations(String orgCode, String isDomain, String sourceType, Long roleId) {
        // The arguments go on in the order of the mapper's @Param names; swapping isDomain and
        // sourceType, both strings, would still compile but would filter by the wrong values.
        return organizationMapper.getAllChildOrganizations(orgCode, isDomain, sourceType, roleId);
    }

    @Override
    public List<Organization> getSimpleOrganizationByCondition(Organization condition) {
        return organizationMapper.getSimpleOrganizationByCondition(condition);
    }

    @Override
    public Organization getOrgInfoByOrgCode(String orgCode) {
        // The only method whose name differs from the statement it calls; a single row is
        // expected, so an unknown code gives null.
        return organizationMapper.getByOrgCode(orgCode);
    }
}
