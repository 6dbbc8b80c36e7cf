package com.lanlavo.obms.device.dao;

import com.lanlavo.obms.device.domain.AccessDevice;
import com.lanlavo.obms.device.domain.Device;
import com.lanlavo.obms.passagerule.domain.OrgCodeNameInfo;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * Devices (table device) as the access-control side reads them.
 */
public interface DeviceDao {

    /**
     * The organization the device belongs to.
     */
    OrgCodeNameInfo getDeviceOrgNameWithDeviceCode(@Param("deviceCode") String deviceCode);

    Device getByDeviceCode(@Param("deviceCode") String deviceCode);

    /**
     * The access-control devices (categories 8 and 50) and video intercoms (21).
     */
    List<AccessDevice> getAccessDevices();

    /**
     * Reads just the name without loading a whole Device; DeviceCacheService gets DEVICE_NAME
     * through this.
     */
    String getDeviceName(@Param("deviceCode") String deviceCode);
}
