/*
 * Looks up a device's time zone by passing the device code straight to DeviceTimezoneDao, with no
 * caching or checks.
 */
package com.lanlavo.obms.device.service.impl;

import com.lanlavo.obms.device.dao.DeviceTimezoneDao;
import com.lanlavo.obms.device.domain.DeviceTimezone;
import com.lanlavo.obms.device.service.DeviceTimezoneService;

import jakarta.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class DeviceTimezoneServiceImpl implements DeviceTimezoneService {

    @Resource
    private DeviceTimezoneDao deviceTimezoneDao;

    @Override
    public DeviceTimezone getByDeviceCode(String deviceCode) {
        // A device with no stored time zone gives null.
        return deviceTimezoneDao.getByDeviceCode(deviceCode);
    }
}
