package com.lanlavo.obms.device.dao;

import com.lanlavo.obms.device.domain.AccessControlUnit;

import org.apache.ibatis.annotations.Param;

/**
 * The access-control units of devices (access_control_unit).
 */
public interface AccessControlUnitDao {

    /**
     * Null when the device has no unit, as AccessControlUnitService documents.
     */
    AccessControlUnit getByDeviceCode(@Param("deviceCode") String deviceCode);
}
