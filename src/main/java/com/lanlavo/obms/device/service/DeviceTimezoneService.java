package com.lanlavo.obms.device.service;

import com.lanlavo.obms.device.domain.DeviceTimezone;

/**
 * The time zones of devices.
 */
public interface DeviceTimezoneService {

    /**
     * The device's time zone; null when none is stored.
     */
    DeviceTimezone getByDeviceCode(String deviceCode);
}
