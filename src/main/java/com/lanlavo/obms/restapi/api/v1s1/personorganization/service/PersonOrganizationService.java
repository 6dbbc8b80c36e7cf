package com.lanlavo.obms.restapi.api.v1s1.personorganization.service;

import com.lanlavo.obms.restapi.api.v1s1.personorganization.domain.PersonOrganization;

import java.util.List;

/**
 * Person organizations.
 */
public interface PersonOrganizationService {

    /**
     * The organization of the code, null when there is none.
     */
    PersonOrganization getOrgNameByOrgCode(String orgCode);

    /**
     * The code and the codes of all organizations below it.
     */
    List<String> findChildCodesByCode(String orgCode);
}
