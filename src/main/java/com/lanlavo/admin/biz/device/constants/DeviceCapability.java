package com.lanlavo.admin.biz.device.constants;

import java.util.List;

/**
 * Device capabilities. A device's capabilities are a binary string whose bit n (counted from the right end) is
 * the capability of code n.
 */
public enum DeviceCapability {

    VIDEO(0),
    AUDIO(1),
    ALARM(2),
    STORAGE(3),
    /** The device computes face feature values from pictures and imports them. */
    IMPORT_FACE_EIGEN(19);

    private final int code;

    DeviceCapability(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The capability of the code; null for an unknown code.
     */
    public static DeviceCapability getDeviceCapabilityByCode(int code) {
        for (DeviceCapability value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }

    /**
     * The binary string with the bits of the given capabilities set; unknown (null) ones are left out.
     */
    public static String covertToBinaryStr(List<DeviceCapability> capabilities) {
        long bits = 0;
        for (DeviceCapability capability : capabilities) {
            if (capability != null) {
                // Sets the bit of the code. For example, VIDEO and STORAGE give 1 | 8 = 9, written
                // "1001".
                bits |= 1L << capability.code;
            }
        }
        // The string has no leading zeros, and an empty or all-null list gives "0".
        return Long.toBinaryString(bits);
    }

    /**
     * The number a binary capability string stands for; null when it is not a binary number.
     */
    public static Long covertToDecimal(String capability) {
        try {
            // A leading sign is accepted, so "-1" gives -1. More than 63 binary digits overflow,
            // throw and give null.
            return Long.parseLong(capability, 2);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * For example, "1" followed by 19 zeros has IMPORT_FACE_EIGEN. Null or non-binary text gives
     * false.
     */
    public static boolean hasCapability(String capability, DeviceCapability deviceCapability) {
        Long bits = capability == null ? null : covertToDecimal(capability);
        // >> binds tighter than &, so this tests the single bit at the capability's code.
        return bits != null && deviceCapability != null && (bits >> deviceCapability.code & 1L) == 1L;
    }
}
