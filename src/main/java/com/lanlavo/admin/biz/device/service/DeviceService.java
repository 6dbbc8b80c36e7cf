package com.lanlavo.admin.biz.device.service;

import com.lanlavo.admin.biz.device.bean.Device;
import com.lanlavo.admin.biz.device.bean.DeviceSearchBean;

import java.util.List;
import java.util.Set;

/**
 * Searches of the device table.
 */
public interface DeviceService {

    /**
     * Codes of the devices of the category and one of the types.
     */
    Set<String> getDeviceCodeByTypes(Integer category, List<String> types);

    /**
     * Devices matching the search, whatever the caller's grants.
     */
    List<Device> getDeviceByCondation(DeviceSearchBean search);

    /**
     * Codes of the devices matching the search; with a role, only devices granted to it; at most maxLimit.
     */
    Set<String> findDeviceCodesByCondition(DeviceSearchBean search);
}
