/*
 * Spring service that answers lift-controller unit lookups by handing each one to the DAO
 * unchanged.
 */
package com.lanlavo.obms.liftcontroller.service.impl;

import com.lanlavo.obms.liftcontroller.dao.LiftControllerUnitDao;
import com.lanlavo.obms.liftcontroller.domain.LiftControllerUnit;
import com.lanlavo.obms.liftcontroller.service.LiftControllerUnitService;

import jakarta.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class LiftControllerUnitServiceImpl implements LiftControllerUnitService {

    @Resource
    private LiftControllerUnitDao liftControllerUnitDao;

    @Override
    public LiftControllerUnit getLiftControllerUnitWithDeviceCode(String deviceCode) {
        // The DAO's result is returned as is, so a device with no row gives null.
        return liftControllerUnitDao.getByDeviceCode(deviceCode);
    }
}
