/*
 * Looks up a device's access-control unit by passing the device code straight to
 * AccessControlUnitDao, with no caching or checks.
 */
package com.lanlavo.obms.device.service.impl;

import com.lanlavo.obms.device.dao.AccessControlUnitDao;
import com.lanlavo.obms.device.domain.AccessControlUnit;
import com.lanlavo.obms.device.service.AccessControlUnitService;

import jakarta.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class AccessControlUnitServiceImpl implements AccessControlUnitService {

    @Resource
    private AccessControlUnitDao accessControlUnitDao;

    @Override
    public AccessControlUnit getAccessControlUnit(String deviceCode) {
        // A device with no unit row gives null, so check for it before reading fingerPrintAuth.
        return accessControlUnitDao.getByDeviceCode(deviceCode);
    }
}
