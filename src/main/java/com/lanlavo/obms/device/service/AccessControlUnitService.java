package com.lanlavo.obms.device.service;

import com.lanlavo.obms.device.domain.AccessControlUnit;

/**
 * The access-control units of devices.
 */
public interface AccessControlUnitService {

    /**
     * The device's unit; null when it has none.
     */
    AccessControlUnit getAccessControlUnit(String deviceCode);
}
