/*
 * Serves the person organization lookups by handing each call unchanged to the injected
 * PersonOrganizationDao: the lookup by code returns the DAO's organization record, and the
 * child-code query returns the DAO's list of codes as it stands, with no caching, checks or other
 * state here.
 */
package com.lanlavo.obms.restapi.api.v1s1.personorganization.service.impl;

import com.lanlavo.obms.restapi.api.v1s1.personorganization.dao.PersonOrganizationDao;
import com.lanlavo.obms.restapi.api.v1s1.personorganization.domain.PersonOrganization;
import com.lanlavo.obms.restapi.api.v1s1.personorganization.service.PersonOrganizationService;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class PersonOrganizationServiceImpl implements PersonOrganizationService {

    @Resource
    private PersonOrganizationDao personOrganizationDao;

    @Override
    public PersonOrganization getOrgNameByOrgCode(String orgCode) {
        return personOrganizationDao.getOrgInfoByOrgCode(orgCode);
    }

    @Override
    public List<String> findChildCodesByCode(String orgCode) {
        return personOrganizationDao.findChildCodesByCode(orgCode);
    }
}
