/*
 * Spring service that returns PersonDefinedFieldDao.getUserDefinedFieldList as is, with no
 * filtering, caching or sorting of its own, so the order by slot and any disabled fields come from
 * that DAO.
 */
package com.lanlavo.obms.restapi.api.v1s1.person.service.impl;

import com.lanlavo.obms.restapi.api.v1s1.person.dao.PersonDefinedFieldDao;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.PersonUserDefinedField;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonDefinedFieldService;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class PersonDefinedFieldServiceImpl implements PersonDefinedFieldService {

    @Resource
    private PersonDefinedFieldDao personDefinedFieldDao;

    @Override
    public List<PersonUserDefinedField> getUserDefinedFieldList() {
        return personDefinedFieldDao.getUserDefinedFieldList();
    }
}
