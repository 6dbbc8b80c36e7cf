package com.lanlavo.obms.biz.device.service;

import com.lanlavo.commons.constants.DevicePropertyEnum;
import com.lanlavo.obms.device.dao.DeviceDao;
import jakarta.annotation.Resource;
import org.springframework.stereotype.Service;

/**
 * Single properties of the devices. The bean has its own name: the admin DeviceCacheService is injected by the
 * field name deviceCacheService.
 */
@Service("obmsDeviceCacheService")
public class DeviceCacheService {

    @Resource
    private DeviceDao deviceDao;

    /**
     * Only DEVICE_NAME is looked up; every other property returns null rather than failing. A null
     * property throws NullPointerException at the switch.
     */
    public String getDeviceProperty(String deviceCode, DevicePropertyEnum property) {
        switch (property) {
            case DEVICE_NAME:
                return deviceDao.getDeviceName(deviceCode);
            default:
                return null;
        }
    }
}
