/*
 * Maps each pair of category and type code to the resource codes of DeviceResourceEnum that such a
 * device offers. Type codes repeat across categories: NVR and ALARM_HOST both use "1". For that
 * reason the lookup must match the category and the type together.
 */
package com.lanlavo.admin.biz.device.constants;

import com.lanlavo.obms.device.constants.DeviceCategory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Device types within their category, with the resources each offers.
 */
public enum DeviceType {

    NVR(DeviceCategory.ENCODER_DEVICE, "1", DeviceResourceEnum.Device, DeviceResourceEnum.Video, DeviceResourceEnum.AlarmInput),
    PVR(DeviceCategory.ENCODER_DEVICE, "2", DeviceResourceEnum.Device, DeviceResourceEnum.Video),
    MDVR(DeviceCategory.ENCODER_DEVICE, "3", DeviceResourceEnum.Device, DeviceResourceEnum.Video),
    APP_VTH(DeviceCategory.VIDEOINTERCOM_DEVICE, "5", DeviceResourceEnum.Device),
    ALARM_HOST(DeviceCategory.ALARM_HOST_DEVICE, "1", DeviceResourceEnum.Device, DeviceResourceEnum.AlarmHostZone);

    private final DeviceCategory category;

    private final String codeStr;

    private final DeviceResourceEnum[] resources;

    DeviceType(DeviceCategory category, String codeStr, DeviceResourceEnum... resources) {
        this.category = category;
        this.codeStr = codeStr;
        this.resources = resources;
    }

    public String getCodeStr() {
        return codeStr;
    }

    /**
     * The resource codes a device of this category and type offers; empty for an unknown type.
     */
    public static Set<String> getBizOrgResourceTypeCodes(Integer category, Integer type) {
        for (DeviceType value : values()) {
            // Categories are compared as numbers and the type as text, so type 1 is matched as
            // "1". A null category never matches any entry.
            if (value.category.getCategory().equals(category) && value.codeStr.equals(String.valueOf(type))) {
                // For example, NVR gives {"1","2","3"}, the codes of Device, Video and AlarmInput.
                return Arrays.stream(value.resources).map(r -> String.valueOf(r.getCode())).collect(Collectors.toSet());
            }
        }
        // An unlisted pair gets a new, empty, mutable set, never null.
        return new HashSet<>();
    }
}
