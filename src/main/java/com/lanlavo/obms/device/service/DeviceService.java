package com.lanlavo.obms.device.service;

import com.lanlavo.obms.device.dao.DeviceDao;
import com.lanlavo.obms.device.domain.AccessDevice;
import com.lanlavo.obms.device.domain.Device;
import jakarta.annotation.Resource;
import org.springframework.stereotype.Service;

import java.util.List;

/**
 * Devices as the access-control side sees them. The bean has its own name: the admin DeviceService is injected
 * by the field name deviceService.
 */
@Service("obmsDeviceService")
public class DeviceService {

    @Resource
    private DeviceDao deviceDao;

    /**
     * Returns the DAO result unchanged; this class keeps no cache.
     */
    public Device getByDeviceCode(String deviceCode) {
        return deviceDao.getByDeviceCode(deviceCode);
    }

    /**
     * Categories 8, 50 and 21, as DeviceDao.getAccessDevices selects them.
     */
    public List<AccessDevice> getAccessDevices() {
        return deviceDao.getAccessDevices();
    }
}
