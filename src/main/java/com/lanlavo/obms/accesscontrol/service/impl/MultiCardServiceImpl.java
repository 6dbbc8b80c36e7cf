/*
 * Spring service that finds the multi-card settings using any of the given person groups by
 * passing the list unchanged to the injected MultiCardDao, with no checks or caching.
 */
package com.lanlavo.obms.accesscontrol.service.impl;

import com.lanlavo.obms.accesscontrol.dao.MultiCardDao;
import com.lanlavo.obms.accesscontrol.domain.MultiCard;
import com.lanlavo.obms.accesscontrol.service.MultiCardService;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class MultiCardServiceImpl implements MultiCardService {

    @Resource
    private MultiCardDao multiCardDao;

    @Override
    public List<MultiCard> findByPersonGroupIds(List<Long> personGroupIds) {
        return multiCardDao.findByPersonGroupIds(personGroupIds);
    }
}
