package com.lanlavo.iams.util;

import com.lanlavo.commons.util.SpringContextUtils;
import com.lanlavo.iams.biz.property.mapper.PropertyMapper;

public class DeviceInfoUtil {

    private static final String MOBILE_DEVICE_TYPE = "MDVR";

    /**
     * A mobile device is one of the type MDVR in the device table.
     */
    public static boolean isMobileDevice(String deviceCode) {
        // Constant first, so a device with no type in the table gives false rather than an
        // exception.
        return MOBILE_DEVICE_TYPE.equals(SpringContextUtils.getBean(PropertyMapper.class).getDeviceType(deviceCode));
    }
}
