/*
 * MyBatis statements over the organization table. The @Param names are what the mapped statements
 * refer to, while getSimpleOrganizationByCondition takes a whole Organization as its parameter
 * object and reads the condition fields from it.
 */
package com.lanlavo.admin.biz.organization.mapper;

import com.lanlavo.admin.biz.organization.bean.Organization;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * The organization table.
 */
public interface OrganizationMapper {

    Organization getByOrgCode(@Param("orgCode") String orgCode);

    List<Organization> getSelfAndChildOrganizationsByOrgCode(@Param("orgCode") String orgCode);

    List<Organization> getOrganizations();

    List<Organization> getAllChildOrganizations(@Param("orgCode") String orgCode, @Param("isDomain") String isDomain,
                                                @Param("sourceType") String sourceType, @Param("roleId") Long roleId);

    List<Organization> getSimpleOrganizationByCondition(Organization condition);
}
