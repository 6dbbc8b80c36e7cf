/*
 * Spring service that forwards a device-and-person delete unchanged to PersonManageDao, with no
 * validation or transaction of its own.
 */
package com.lanlavo.obms.restapi.api.v1s1.acs.personmanage.service.impl;

import com.lanlavo.obms.restapi.api.v1s1.acs.personmanage.dao.PersonManageDao;
import com.lanlavo.obms.restapi.api.v1s1.acs.personmanage.service.PersonManageService;

import jakarta.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class PersonManageServiceImpl implements PersonManageService {

    @Resource
    private PersonManageDao personManageDao;

    @Override
    public void deletePersonManageByDeviceAndPerson(String deviceCode, String personId) {
        // The deleted-row count is discarded, so callers cannot tell whether a row existed.
        personManageDao.deletePersonManageByDeviceAndPerson(deviceCode, personId);
    }
}
