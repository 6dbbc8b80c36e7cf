/*
 * Implements DeviceCacheService without keeping anything in memory. Each method queries
 * DeviceMapper afresh, so every call builds new objects. The map methods index the mapper's lists
 * by code. getDeviceStatus reuses the status map for a single code. A null or empty code
 * collection returns an empty result without a query.
 */
package com.lanlavo.admin.biz.device.service.impl;

import com.lanlavo.admin.biz.device.mapper.DeviceMapper;
import com.lanlavo.admin.biz.device.service.DeviceCacheService;
import com.lanlavo.commons.bean.DeviceChannelStatus;
import com.lanlavo.commons.bean.DeviceInfo;
import com.lanlavo.commons.bean.DeviceProperty;
import com.lanlavo.commons.constants.DevicePropertyEnum;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Service;

/**
 * Reads devices and statuses from the device tables at each call, so each caller gets objects of its own.
 */
@Service("adminDeviceCacheService")
public class DeviceCacheServiceImpl implements DeviceCacheService {

    @Resource
    private DeviceMapper deviceMapper;

    @Override
    public List<DeviceInfo> getDeviceInfosByCodes(Collection<String> deviceCodes) {
        // Null or empty input gives a new empty list, so getDeviceInfoMapByCodes and other callers
        // never see null here.
        if (deviceCodes == null || deviceCodes.isEmpty()) {
            return new ArrayList<>();
        }
        return deviceMapper.findDeviceInfosByCodes(deviceCodes);
    }

    @Override
    public Map<String, DeviceInfo> getDeviceInfoMapByCodes(Set<String> deviceCodes) {
        Map<String, DeviceInfo> deviceInfoMap = new HashMap<>();
        for (DeviceInfo deviceInfo : getDeviceInfosByCodes(deviceCodes)) {
            // If a code appears twice in the rows, the last row wins. Codes with no device are
            // simply absent from the map.
            deviceInfoMap.put(deviceInfo.getCode(), deviceInfo);
        }
        return deviceInfoMap;
    }

    @Override
    public Map<String, DeviceChannelStatus> getDeviceChannelStatusMapByCodes(List<String> codes) {
        Map<String, DeviceChannelStatus> statusMap = new HashMap<>();
        if (codes == null || codes.isEmpty()) {
            return statusMap;
        }
        // Codes may be device codes or channel ids. Each entry is keyed by the code its status row
        // carries.
        for (DeviceChannelStatus status : deviceMapper.findStatusByCodes(codes)) {
            statusMap.put(status.getCode(), status);
        }
        return statusMap;
    }

    @Override
    public DeviceProperty getDeviceProperty(String deviceCode) {
        return deviceMapper.findDeviceProperty(deviceCode);
    }

    @Override
    public Integer getDeviceStatus(String deviceCode) {
        // Goes through the status map for one code, so an unknown device has no entry and the
        // result is null.
        DeviceChannelStatus status = getDeviceChannelStatusMapByCodes(Collections.singletonList(deviceCode)).get(deviceCode);
        return status == null ? null : status.getStatus();
    }

    @Override
    public String getDeviceProperty(String deviceCode, DevicePropertyEnum property) {
        // Reads the whole property row, then picks one field from it.
        DeviceProperty deviceProperty = deviceMapper.findDeviceProperty(deviceCode);
        if (deviceProperty == null) {
            return null;
        }
        // The property argument must be non-null, because switching on a null enum throws
        // NullPointerException.
        switch (property) {
            case SUPPORT_PROTOCOL_VERSION:
                return deviceProperty.getSupportProtocolVersion();
            case DEVICE_CATEGORY:
                // The category is numeric and is turned into text. A missing category gives null,
                // not the text "null".
                return deviceProperty.getDeviceCategory() == null ? null : deviceProperty.getDeviceCategory().toString();
            // A property with no case here gives null, the same as a missing device.
            default:
                return null;
        }
    }
}
