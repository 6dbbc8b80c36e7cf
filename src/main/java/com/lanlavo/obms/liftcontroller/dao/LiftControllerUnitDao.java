/*
 * Looks up a device's lift-controller unit by its device code through a MyBatis mapper.
 */
package com.lanlavo.obms.liftcontroller.dao;

import com.lanlavo.obms.liftcontroller.domain.LiftControllerUnit;

import org.apache.ibatis.annotations.Param;

/**
 * The lift-controller units of devices (lift_controller_unit).
 */
public interface LiftControllerUnitDao {

    LiftControllerUnit getByDeviceCode(@Param("deviceCode") String deviceCode);
}
