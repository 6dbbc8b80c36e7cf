/*
 * MyBatis mapper with the same five methods as FingerprintDao, without its query for which persons
 * have at least one.
 */
package com.lanlavo.obms.restapi.api.v1s1.person.dao;

import com.lanlavo.obms.restapi.api.v1s1.person.domain.PalmVein;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * Palm vein pictures of persons (table palm_vein).
 */
public interface PalmVeinDao {

    int batchInsert(@Param("list") List<PalmVein> list);

    int deleteByPersonIds(@Param("personIds") List<String> personIds);

    List<PalmVein> findByPersonIds(@Param("personIds") List<String> personIds);

    /**
     * Row ids to hand to deleteByIds later.
     */
    List<Long> findIdByPersonIds(@Param("personIds") List<String> personIds);

    int deleteByIds(@Param("ids") List<Long> ids);
}
