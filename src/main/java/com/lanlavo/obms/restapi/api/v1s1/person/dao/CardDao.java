package com.lanlavo.obms.restapi.api.v1s1.person.dao;

import com.lanlavo.obms.restapi.api.v1s1.person.domain.Card;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * Cards of persons (table card).
 */
public interface CardDao {

    int batchInsert(@Param("list") List<Card> list);

    /**
     * Removes every card of the persons. findByPersonIds, given no persons, reads all cards
     * instead.
     */
    int deleteByPersonIds(@Param("personIds") List<String> personIds);

    /**
     * The cards of the persons; all cards when no persons are given.
     */
    List<Card> findByPersonIds(@Param("personIds") List<String> personIds);

    List<Card> findByCardNos(@Param("cardNos") List<String> cardNos);

    List<Long> findIdByPersonIds(@Param("personIds") List<String> personIds);

    /**
     * Row ids, as findIdByPersonIds gives them.
     */
    int deleteByIds(@Param("ids") List<Long> ids);
}
