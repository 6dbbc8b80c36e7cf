package com.lanlavo.obms.restapi.api.v1s1.personorganization.dao;

import com.lanlavo.obms.restapi.api.v1s1.person.bo.PersonOrgBaseInfo;
import com.lanlavo.obms.restapi.api.v1s1.personorganization.domain.PersonOrganization;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * Person organizations (table person_organization) and the roles granted a resource (table resource_role).
 */
public interface PersonOrganizationDao {

    /**
     * The roles granted the resource as ":id:" pieces, e.g. ":3::7:"; null when none.
     */
    String findRolesByResource(@Param("resourceId") String resourceId, @Param("type") Integer type);

    /**
     * Null when no organization has the code; the service passes this result on unchanged.
     */
    PersonOrganization getOrgInfoByOrgCode(String orgCode);

    /**
     * The direct children of the organization with the name and source.
     */
    List<PersonOrganization> getNextSubPersonOrgWithSource(@Param("parentCode") String parentCode,
                                                           @Param("orgName") String orgName, @Param("source") int source);

    /**
     * How many of the org codes are organizations.
     */
    int isOrgExist(@Param("orgCodes") List<String> orgCodes);

    /**
     * Returns a single row, so the code must name at most one organization or MyBatis throws.
     */
    PersonOrganization findDepartmentByCode(@Param("orgCode") String orgCode);

    /**
     * The code and the codes below it (codes grow by three digits per level), if the organization exists.
     */
    List<String> findChildCodesByCode(String orgCode);

    /**
     * The organizations of the person (person.org_codes), by code.
     */
    List<PersonOrgBaseInfo> getOrgInfosByPersonId(String personId);
}
