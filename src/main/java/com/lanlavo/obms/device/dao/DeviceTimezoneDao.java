package com.lanlavo.obms.device.dao;

import com.lanlavo.obms.config.domain.Timezone;
import com.lanlavo.obms.device.domain.DeviceTimezone;

import org.apache.ibatis.annotations.Param;

/**
 * The time zones of devices (device_timezone).
 */
public interface DeviceTimezoneDao {

    /**
     * The device's offset and daylight saving rule; updateByDeviceCode changes the rule but never
     * the offset.
     */
    DeviceTimezone getByDeviceCode(@Param("deviceCode") String deviceCode);

    /**
     * Replaces the device's daylight saving rule by that of the time zone; the offset stays.
     */
    int updateByDeviceCode(@Param("deviceCode") String deviceCode, @Param("timezone") Timezone timezone);
}
