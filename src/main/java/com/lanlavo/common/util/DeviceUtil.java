package com.lanlavo.common.util;

import com.lanlavo.commons.util.SpringContextUtils;
import com.lanlavo.obms.device.constants.DeviceCategory;
import com.lanlavo.obms.device.dao.DeviceDao;
import com.lanlavo.obms.device.domain.Device;

/**
 * Checks on devices.
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    /**
     * True when the device is a lift controller.
     */
    public static boolean isLiftControllerDevice(String deviceCode) {
        // Looks the device up on every call; an unknown code gives false. DeviceDao must be a bean
        // in the Spring context.
        Device device = SpringContextUtils.getBean(DeviceDao.class).getByDeviceCode(deviceCode);
        return device != null && DeviceCategory.LIFT_CONTROL.getCategory().equals(device.getCategory());
    }

    /**
     * True for access-control devices: first protocol (category 8) and second (category 50).
     */
    public static boolean isACSDevice(Device device) {
        // equals is called on the constant side, so a null device category gives false instead of
        // throwing.
        return device != null && (DeviceCategory.ACCESS_CONTROL.getCategory().equals(device.getCategory())
                || Integer.valueOf(50).equals(device.getCategory()));
    }

    /**
     * True for video intercom (VTO) devices.
     */
    public static boolean isVTODevice(Device device) {
        return device != null && DeviceCategory.VIDEOINTERCOM_DEVICE.getCategory().equals(device.getCategory());
    }
}
