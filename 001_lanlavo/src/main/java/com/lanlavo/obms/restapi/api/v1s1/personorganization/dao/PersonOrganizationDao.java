package com.lanlavo.obms.restapi.api.v1s1.personorganization.dao;

import com.lanlavo.obms.restapi.api.v1s1.person.bo.PersonOrgBaseInfo;

import java.util.List;

/**
 * Person organizations (table person_organization).
 */
public interface PersonOrganizationDao {

    /**
     * The code and the codes below it (codes grow by three digits per level), if the organization exists.
     */
    List<String> findChildCodesByCode(String orgCode);

    /**
     * The organizations of the person (person.org_codes), by code.
     */
    List<PersonOrgBaseInfo> getOrgInfosByPersonId(String personId);
}
