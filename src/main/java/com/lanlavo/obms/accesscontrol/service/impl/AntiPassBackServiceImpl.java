/*
 * Spring service that removes persons from anti-passback by handing the id list straight to the
 * injected AntiPassBackDao.
 */
package com.lanlavo.obms.accesscontrol.service.impl;

import com.lanlavo.obms.accesscontrol.dao.AntiPassBackDao;
import com.lanlavo.obms.accesscontrol.service.AntiPassBackService;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class AntiPassBackServiceImpl implements AntiPassBackService {

    @Resource
    private AntiPassBackDao antiPassBackDao;

    @Override
    public void batchDeleteByPersonIds(List<String> personIds) {
        // No checks, batching or transaction handling are added here, so empty or null lists reach
        // the DAO unchanged.
        antiPassBackDao.batchDeleteByPersonIds(personIds);
    }
}
