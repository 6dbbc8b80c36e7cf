package com.lanlavo.obms.liftcontroller.service;

import com.lanlavo.obms.liftcontroller.domain.LiftControllerUnit;

/**
 * The lift-controller units of devices.
 */
public interface LiftControllerUnitService {

    /**
     * The device's unit; null when it has none.
     */
    LiftControllerUnit getLiftControllerUnitWithDeviceCode(String deviceCode);
}
