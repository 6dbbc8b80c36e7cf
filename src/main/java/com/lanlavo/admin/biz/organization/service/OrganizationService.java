package com.lanlavo.admin.biz.organization.service;

import com.lanlavo.admin.biz.organization.bean.Organization;

import java.util.List;

/**
 * Organizations.
 */
public interface OrganizationService {

    /**
     * All organizations, with no filter.
     */
    List<Organization> getOrganizations();

    /**
     * The organization and all below it. isDomain "0" leaves out organizations of other domains; a source type
     * keeps only organizations of it (no source type counts as 1); a role keeps only organizations that are
     * granted to it, under one granted to it, or on the way to one.
     */
    List<Organization> getAllChildOrganizations(String orgCode, String isDomain, String sourceType, Long roleId);

    /**
     * With an organization code and child query level "1", the organization and those one level below it; without
     * a code, all organizations. isDomain "0" leaves out organizations of other domains; sourceTypes keeps only
     * organizations of those source types (no source type counts as 1).
     */
    List<Organization> getSimpleOrganizationByCondition(Organization condition);

    /**
     * The organization with this code, or null when there is none.
     */
    Organization getOrgInfoByOrgCode(String orgCode);
}
