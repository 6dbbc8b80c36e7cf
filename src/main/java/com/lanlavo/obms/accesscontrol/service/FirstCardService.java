package com.lanlavo.obms.accesscontrol.service;

import com.lanlavo.obms.accesscontrol.domain.FirstCard;

import java.util.List;

/**
 * First-card settings of doors.
 */
public interface FirstCardService {

    /**
     * The device's first-card settings with their persons.
     */
    List<FirstCard> getFirstCardList(String deviceCode);

    /**
     * The first cards the persons belong to.
     */
    List<Long> selectFirstCardByPersonIds(List<String> personIds);

    /**
     * The first-card settings with the given ids.
     */
    List<FirstCard> findByIds(List<Long> ids);
}
