package com.lanlavo.obms.accesscontrol.dao;

import com.lanlavo.obms.accesscontrol.domain.MultiCard;
import com.lanlavo.obms.accesscontrol.domain.MultiCardPersonGroup;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * Multi-card settings (multi_card) and their person groups (multi_card_person_group).
 */
public interface MultiCardDao {

    /**
     * The multi-card settings using any of the person groups, each once.
     */
    List<MultiCard> findByPersonGroupIds(@Param("personGroupIds") List<Long> personGroupIds);

    /**
     * The ids of the multi-card settings using any of the person groups.
     */
    List<Long> findIdsByPersonGroupIds(@Param("personGroupIds") List<Long> personGroupIds);

    /**
     * The multi-card rows of the person groups, with each group's current number of persons.
     */
    List<MultiCardPersonGroup> selectPersonGroupByGroupIds(@Param("personGroupIds") List<Long> personGroupIds);

    /**
     * The multi-card setting with the given id.
     */
    MultiCard findById(@Param("id") Long id);

    /**
     * Stores how many persons must swipe for the setting. validCount is a primitive int, so it can
     * never be null.
     */
    void updateValidCount(@Param("id") Long id, @Param("validCount") int validCount);
}
