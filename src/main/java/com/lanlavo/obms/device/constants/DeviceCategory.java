/*
 * Ties each category to its number in the device table. getCategoryStr gives the same number as
 * text.
 */
package com.lanlavo.obms.device.constants;

/**
 * Device categories, the numbers of the device table's category column.
 */
public enum DeviceCategory {

    ENCODER_DEVICE(1),
    ACCESS_CONTROL(8),
    ALARM_HOST_DEVICE(10),
    VIDEOINTERCOM_DEVICE(21),
    LIFT_CONTROL(45);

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

    /**
     * Uses equals on the constant's value, so a null argument gives false rather than an
     * exception. Only 21 gives true.
     */
    public static boolean isVideoIntercomDevice(Integer category) {
        return VIDEOINTERCOM_DEVICE.category.equals(category);
    }
}
