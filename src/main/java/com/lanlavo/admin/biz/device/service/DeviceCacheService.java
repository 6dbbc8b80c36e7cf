package com.lanlavo.admin.biz.device.service;

import com.lanlavo.commons.bean.DeviceChannelStatus;
import com.lanlavo.commons.bean.DeviceInfo;
import com.lanlavo.commons.bean.DeviceProperty;
import com.lanlavo.commons.constants.DevicePropertyEnum;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Devices with their units and channels, and device and channel statuses. Every call hands out new objects, so
 * callers may change what they get.
 */
public interface DeviceCacheService {

    /**
     * The devices of the codes that exist; never null.
     */
    List<DeviceInfo> getDeviceInfosByCodes(Collection<String> deviceCodes);

    /**
     * The devices of the codes that exist, by code.
     */
    Map<String, DeviceInfo> getDeviceInfoMapByCodes(Set<String> deviceCodes);

    /**
     * The statuses by device code or channel id, for the codes that exist.
     */
    Map<String, DeviceChannelStatus> getDeviceChannelStatusMapByCodes(List<String> codes);

    /**
     * The device's properties; null when it does not exist.
     */
    DeviceProperty getDeviceProperty(String deviceCode);

    /**
     * The device's status (1 online, 0 offline); null when it does not exist.
     */
    Integer getDeviceStatus(String deviceCode);

    /**
     * One property of the device as text; null when the device or the property is missing.
     */
    String getDeviceProperty(String deviceCode, DevicePropertyEnum property);
}
