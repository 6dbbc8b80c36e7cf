package com.lanlavo.admin.biz.device.service.impl;

import com.lanlavo.admin.biz.device.mapper.DeviceMapper;
import com.lanlavo.admin.biz.device.service.DeviceCacheService;
import com.lanlavo.commons.bean.DeviceChannelStatus;
import com.lanlavo.commons.bean.DeviceProperty;

import jakarta.annotation.Resource;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Reads devices and statuses from the device table at each call.
 */
@Service("adminDeviceCacheService")
public class DeviceCacheServiceImpl implements DeviceCacheService {

    @Resource
    private DeviceMapper deviceMapper;

    @Override
    public DeviceProperty getDeviceProperty(String deviceCode) {
        return deviceMapper.findDeviceProperty(deviceCode);
    }

    @Override
    public Integer getDeviceStatus(String deviceCode) {
        List<DeviceChannelStatus> statuses = deviceMapper.findStatusByCodes(Collections.singletonList(deviceCode));
        return statuses.isEmpty() ? null : statuses.get(0).getStatus();
    }
}
