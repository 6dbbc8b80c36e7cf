package com.lanlavo.admin.common.constants;

/**
 * Device categories.
 */
public enum DeviceCategory {

    ENCODER_DEVICE(1),
    VIDEO_INTERCOM_DEVICE(8),
    ALARM_HOST_DEVICE(10);

    private final Integer category;

    DeviceCategory(Integer category) {
        this.category = category;
    }

    public Integer getCategory() {
        return category;
    }

    public String getCategoryStr() {
        return String.valueOf(category);
    }

    public static boolean isVideoIntercomDevice(Integer category) {
        return VIDEO_INTERCOM_DEVICE.category.equals(category);
    }
}
