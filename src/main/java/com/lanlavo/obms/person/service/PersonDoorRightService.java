package com.lanlavo.obms.person.service;

import com.lanlavo.obms.person.dao.PersonDoorRightDao;
import com.lanlavo.obms.person.domain.PersonDoorRight;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Door and lift rights of persons outside the passage rules.
 */
@Service
public class PersonDoorRightService {

    @Resource
    private PersonDoorRightDao personDoorRightDao;

    public List<PersonDoorRight> getPersonDoorRightsByPersonIds(List<String> personIds) {
        return personDoorRightDao.getPersonDoorRightsByPersonIds(personIds);
    }

    public void batchInsert(List<PersonDoorRight> personDoorRights) {
        personDoorRightDao.batchInsert(personDoorRights);
    }

    /**
     * Deletes by person id in one statement, unlike batchDeleteByIdsWithPersonIds, which looks up
     * the row ids first.
     */
    public void batchDeleteByPersonIds(List<String> personIds) {
        personDoorRightDao.batchDeleteByPersonIds(personIds);
    }

    /**
     * Deletes the persons' rights by their row ids, looked up first; nothing is deleted when there are none.
     */
    public void batchDeleteByIdsWithPersonIds(List<String> personIds) {
        // Relies on the DAO returning a list, never null; a null here would throw on isEmpty.
        List<Long> ids = personDoorRightDao.findIdByPersonIds(personIds);
        if (!ids.isEmpty()) {
            personDoorRightDao.deleteByIds(ids);
        }
    }
}
