package com.lanlavo.obms.restapi.api.v1s1.personorganization.service;

import com.lanlavo.obms.restapi.api.v1s1.personorganization.domain.PersonOrganization;

/**
 * Person organizations.
 */
public interface PersonOrganizationService {

    /**
     * The organization of the code, null when there is none.
     */
    PersonOrganization getOrgNameByOrgCode(String orgCode);
}
