/*
 * Declares the mapper calls for persons' door rights, each keyed by a list of person ids or row
 * ids; the @Param names are the names the mapping statements refer to.
 */
package com.lanlavo.obms.person.dao;

import com.lanlavo.obms.person.domain.PersonDoorRight;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * Door rights of persons (table person_door_right).
 */
public interface PersonDoorRightDao {

    List<PersonDoorRight> getPersonDoorRightsByPersonIds(@Param("personIds") List<String> personIds);

    int batchInsert(@Param("list") List<PersonDoorRight> list);

    int batchDeleteByPersonIds(@Param("personIds") List<String> personIds);

    List<Long> findIdByPersonIds(@Param("personIds") List<String> personIds);

    int deleteByIds(@Param("ids") List<Long> ids);
}
