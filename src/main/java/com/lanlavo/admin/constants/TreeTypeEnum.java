package com.lanlavo.admin.constants;

/**
 * Kinds of tree: devices, devices with channels, organizations only.
 */
public enum TreeTypeEnum {

    DEVICE("1"),
    DEVICE_CHANNEL("2"),
    ORG("3");

    /**
     * Values are the strings "1" to "3", not ordinals; compare with getValue.
     */
    private final String value;

    TreeTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
