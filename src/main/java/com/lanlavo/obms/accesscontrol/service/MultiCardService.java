package com.lanlavo.obms.accesscontrol.service;

import com.lanlavo.obms.accesscontrol.domain.MultiCard;

import java.util.List;

/**
 * Multi-card settings of doors.
 */
public interface MultiCardService {

    /**
     * The multi-card settings using any of the person groups.
     */
    List<MultiCard> findByPersonGroupIds(List<Long> personGroupIds);
}
