package com.lanlavo.admin.biz.device.service;

import com.lanlavo.commons.bean.DeviceProperty;

/**
 * Devices and device statuses.
 */
public interface DeviceCacheService {

    /**
     * The device's properties; null when it does not exist.
     */
    DeviceProperty getDeviceProperty(String deviceCode);

    /**
     * The device's status (1 online, 0 offline); null when it does not exist.
     */
    Integer getDeviceStatus(String deviceCode);
}
