/*
 * Spring service that answers first-card questions by passing each call, argument unchanged, to
 * the injected FirstCardDao. It adds no checks, caching or transactions, so results, nulls and
 * empty lists behave exactly as the DAO's mapped queries do.
 */
package com.lanlavo.obms.accesscontrol.service.impl;

import com.lanlavo.obms.accesscontrol.dao.FirstCardDao;
import com.lanlavo.obms.accesscontrol.domain.FirstCard;
import com.lanlavo.obms.accesscontrol.service.FirstCardService;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class FirstCardServiceImpl implements FirstCardService {

    @Resource
    private FirstCardDao firstCardDao;

    @Override
    public List<FirstCard> getFirstCardList(String deviceCode) {
        return firstCardDao.getFirstCardList(deviceCode);
    }

    @Override
    public List<Long> selectFirstCardByPersonIds(List<String> personIds) {
        return firstCardDao.selectFirstCardByPersonIds(personIds);
    }

    @Override
    public List<FirstCard> findByIds(List<Long> ids) {
        // Lists the first cards by id, so it can follow selectFirstCardByPersonIds, whose result
        // is such a list of ids.
        return firstCardDao.findByIds(ids);
    }
}
