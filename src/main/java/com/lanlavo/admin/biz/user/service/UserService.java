package com.lanlavo.admin.biz.user.service;

import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;
import com.lanlavo.obms.user.domain.UserPerson;

import java.util.List;

/**
 * Users.
 */
public interface UserService {

    /**
     * The roles given to the user.
     */
    List<Long> getRoleIdByUserId(Long userId);

    /**
     * The user bound to the person, null when there is none.
     */
    UserPerson findUserPersonByPersonId(String personId);

    /**
     * The users bound to the persons.
     */
    List<UserPerson> findUserPersons(List<String> personIds);

    /**
     * Unbinds the persons from their users.
     */
    void batchDeleteUserPerson(List<Person> persons);
}
