package com.lanlavo.obms.config.dao;

import com.lanlavo.obms.config.domain.Timezone;

import org.apache.ibatis.annotations.Param;

/**
 * The configured time zones (timezone).
 */
public interface TimezoneDao {

    /**
     * The time zone the device refers to; null when it refers to none.
     */
    Timezone findByDeviceCode(@Param("deviceCode") String deviceCode);
}
