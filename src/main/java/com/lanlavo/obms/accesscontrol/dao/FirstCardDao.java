package com.lanlavo.obms.accesscontrol.dao;

import com.lanlavo.obms.accesscontrol.domain.FirstCard;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * First-card settings (first_card) and their persons (first_card_person).
 */
public interface FirstCardDao {

    /**
     * The device's first-card settings with their persons.
     */
    List<FirstCard> getFirstCardList(@Param("deviceCode") String deviceCode);

    /**
     * The first cards the persons belong to.
     */
    List<Long> selectFirstCardByPersonIds(@Param("personIds") List<String> personIds);

    /**
     * Loads the first-card settings with the given ids, such as the ids returned by
     * selectFirstCardByPersonIds.
     */
    List<FirstCard> findByIds(@Param("ids") List<Long> ids);

    /**
     * Takes the persons out of every first card.
     */
    int batchDeleteFirstCardPersonsByPersonIds(@Param("personIds") List<String> personIds);
}
