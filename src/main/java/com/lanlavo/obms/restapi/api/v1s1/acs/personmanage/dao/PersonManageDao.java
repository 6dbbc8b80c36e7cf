/*
 * MyBatis mapper for the device-manager rows: one lookup and two deletes keyed by device code and
 * person ids, with the @Param names being what the mapped SQL refers to.
 */
package com.lanlavo.obms.restapi.api.v1s1.acs.personmanage.dao;

import com.lanlavo.obms.restapi.api.v1s1.acs.personmanage.domain.PersonManage;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * The persons allowed to manage access-control devices (person_manage).
 */
public interface PersonManageDao {

    /**
     * Returns only rows of the given device whose person is in personIds.
     */
    List<PersonManage> getPersonManagesByDeviceAndPersons(@Param("deviceCode") String deviceCode,
                                                         @Param("personIds") List<String> personIds);

    int deletePersonManageByDeviceAndPerson(@Param("deviceCode") String deviceCode, @Param("personId") String personId);

    /**
     * Not scoped to a device, so it clears these persons on every device.
     */
    int deletePersonManageByPersonIds(@Param("personIds") List<String> personIds);
}
