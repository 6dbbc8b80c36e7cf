package com.lanlavo.obms.person.dao;

import com.lanlavo.obms.person.domain.PersonGroup;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * Person groups (tables person_group and person_group_detail).
 */
public interface PersonGroupDao {

    /**
     * How many of the ids are person groups.
     */
    int countPersonGroupByIds(@Param("ids") List<String> ids);

    /**
     * Takes numeric group ids, unlike countPersonGroupByIds, which takes them as text.
     */
    List<PersonGroup> getPersonGroupAndDetails(@Param("ids") List<Long> ids);

    /**
     * Returns numeric group ids, the type getPersonGroupAndDetails takes.
     */
    List<Long> getGroupIdListByPersonIds(@Param("personIds") List<String> personIds);

    /**
     * Takes the persons out of every person group.
     */
    int deleteByPersonIds(@Param("personIds") List<String> personIds);
}
