/*
 * Spring service that hands the whole list straight to PersonRepeatDao.batchInsert with no checks
 * of its own, so an empty or null list behaves however that DAO handles it.
 */
package com.lanlavo.obms.restapi.api.v1s1.person.service;

import com.lanlavo.obms.restapi.api.v1s1.person.dao.PersonRepeatDao;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.PersonRepeat;
import jakarta.annotation.Resource;
import org.springframework.stereotype.Service;

import java.util.List;

/**
 * Keeps the import rows whose person id was already taken.
 */
@Service
public class PersonRepeatService {

    @Resource
    private PersonRepeatDao personRepeatDao;

    public void batchInsert(List<PersonRepeat> repeats) {
        personRepeatDao.batchInsert(repeats);
    }
}
