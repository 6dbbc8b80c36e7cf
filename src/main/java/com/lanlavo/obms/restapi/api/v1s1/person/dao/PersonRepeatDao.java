package com.lanlavo.obms.restapi.api.v1s1.person.dao;

import com.lanlavo.obms.restapi.api.v1s1.person.domain.PersonRepeat;

import java.util.List;

/**
 * Import rows whose person id was already taken (table person_repeat).
 */
public interface PersonRepeatDao {

    /**
     * Takes the whole list in one call, not one row at a time.
     */
    void batchInsert(List<PersonRepeat> repeats);
}
