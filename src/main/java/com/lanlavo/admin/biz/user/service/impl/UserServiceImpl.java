/*
 * Spring service that answers user questions by delegating: role ids come from the role mapper,
 * person bindings from the user DAO, each argument passed through unchanged except in
 * batchDeleteUserPerson.
 */
package com.lanlavo.admin.biz.user.service.impl;

import com.lanlavo.admin.biz.role.mapper.RoleMapper;
import com.lanlavo.admin.biz.user.service.UserService;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;
import com.lanlavo.obms.user.dao.UserDao;
import com.lanlavo.obms.user.domain.UserPerson;

import jakarta.annotation.Resource;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * Named adminUserService, so injection by that name selects this bean.
 */
@Service("adminUserService")
public class UserServiceImpl implements UserService {

    @Resource
    private RoleMapper roleMapper;

    @Resource
    private UserDao userDao;

    @Override
    public List<Long> getRoleIdByUserId(Long userId) {
        return roleMapper.findRoleIdsByUserId(userId);
    }

    @Override
    public UserPerson findUserPersonByPersonId(String personId) {
        return userDao.findUserPersonByPersonId(personId);
    }

    @Override
    public List<UserPerson> findUserPersons(List<String> personIds) {
        return userDao.findUserPersonsByPersonIds(personIds);
    }

    @Override
    public void batchDeleteUserPerson(List<Person> persons) {
        // Reduces persons to their ids in list order first; a null element throws
        // NullPointerException before the DAO runs.
        userDao.deleteUserPersonByPersonIds(persons.stream().map(Person::getPersonId).collect(Collectors.toList()));
    }
}
