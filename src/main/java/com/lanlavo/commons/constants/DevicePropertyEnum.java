package com.lanlavo.commons.constants;

/**
 * Properties of a device that can be asked for one by one.
 */
public enum DevicePropertyEnum {

    /**
     * One constant per property. No value or type is attached here.
     */
    DEVICE_NAME,

    /** The access-control protocol version the device speaks ("1", "2"). */
    SUPPORT_PROTOCOL_VERSION,

    DEVICE_CATEGORY
}
