package com.lanlavo.obms.device.constants;

/**
 * Device categories of the access-control side (they differ from the admin side's numbers).
 */
public enum DeviceCategory {

    ACCESS_CONTROL(8),
    VIDEOINTERCOM_DEVICE(21),
    LIFT_CONTROL(45);

    private final Integer category;

    DeviceCategory(Integer category) {
        this.category = category;
    }

    public Integer getCategory() {
        return category;
    }
}
