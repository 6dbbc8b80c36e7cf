package com.lanlavo.admin.util;

import com.lanlavo.admin.biz.device.constants.DeviceType;
import com.lanlavo.obms.device.constants.DeviceCategory;
import com.lanlavo.admin.common.constants.device.UnitType;
import com.lanlavo.admin.constants.DeviceAddTypeEnum;
import com.lanlavo.commons.bean.DeviceChannelInfo;
import com.lanlavo.commons.bean.DeviceInfo;
import com.lanlavo.commons.bean.DeviceUnitInfo;
import com.lanlavo.commons.util.NumberUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Facts about devices.
 */
public final class DeviceInfoUtil {

    /**
     * Protocol of devices reached through the universal access gateway.
     */
    private static final String UA_PROTOCOL = "UA";

    private DeviceInfoUtil() {
    }

    /**
     * The keys whose statuses the device's nodes show: the device code and every channel id.
     */
    public static List<String> getDeviceChannelStatusNodes(DeviceInfo deviceInfo) {
        // The device code comes first, then channel ids in unit order and channel order.
        List<String> nodes = new ArrayList<>();
        nodes.add(deviceInfo.getCode());
        // Null units or channels are skipped. A device without channels yields a list holding only
        // its code.
        if (deviceInfo.getUnits() != null) {
            for (DeviceUnitInfo unit : deviceInfo.getUnits()) {
                if (unit.getChannels() != null) {
                    for (DeviceChannelInfo channel : unit.getChannels()) {
                        nodes.add(channel.getChannelId());
                    }
                }
            }
        }
        return nodes;
    }

    /**
     * The login types of the add types the client names; unknown add types are left out.
     */
    public static Set<String> getLoginTypes(List<String> addTypes) {
        Set<String> loginTypes = new HashSet<>();
        // addTypes must not be null. Each add type is compared with every enum value, so an add
        // type that matches several values adds all of their login types.
        for (String addType : addTypes) {
            for (DeviceAddTypeEnum value : DeviceAddTypeEnum.values()) {
                // Unparseable add types become -1 and match only an enum value whose type is -1.
                if (value.getType() == NumberUtils.toInt(addType, -1)) {
                    loginTypes.add(value.getLoginType());
                }
            }
        }
        return loginTypes;
    }

    public static boolean isAlarmHostDevice(DeviceInfo deviceInfo) {
        // The constant is on the left, so a null category gives false.
        return DeviceCategory.ALARM_HOST_DEVICE.getCategory().equals(deviceInfo.getCategory());
    }

    public static boolean isUaDevice(DeviceInfo deviceInfo) {
        // A null protocol gives false.
        return UA_PROTOCOL.equals(deviceInfo.getProtocol());
    }

    /**
     * The type is compared as text; a null type is compared as the string "null".
     */
    public static Boolean isMptDevice(Integer category, Integer type) {
        return DeviceCategory.ENCODER_DEVICE.getCategory().equals(category)
                && DeviceType.PVR.getCodeStr().equals(String.valueOf(type));
    }

    public static Boolean isMDVR(Integer category, String type) {
        return DeviceCategory.ENCODER_DEVICE.getCategory().equals(category) && DeviceType.MDVR.getCodeStr().equals(type);
    }

    /**
     * The login type, which tells how the device was added.
     */
    public static String getAddType(DeviceInfo deviceInfo) {
        return deviceInfo.getLoginType();
    }

    /**
     * True when channels of the unit type have a status of their own (the video channels of an encoder, which
     * are cameras of their own); otherwise a channel shows its device's status.
     */
    public static boolean singleChannelStatus(DeviceInfo deviceInfo, Integer unitType) {
        return DeviceCategory.ENCODER_DEVICE.getCategory().equals(deviceInfo.getCategory())
                && UnitType.Encoder.getType().equals(unitType);
    }
}
