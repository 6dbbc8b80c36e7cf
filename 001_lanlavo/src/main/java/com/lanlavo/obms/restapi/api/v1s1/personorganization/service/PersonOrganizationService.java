package com.lanlavo.obms.restapi.api.v1s1.personorganization.service;

import java.util.List;

/**
 * Person organizations.
 */
public interface PersonOrganizationService {

    /**
     * The code and the codes of all organizations below it.
     */
    List<String> findChildCodesByCode(String orgCode);
}
