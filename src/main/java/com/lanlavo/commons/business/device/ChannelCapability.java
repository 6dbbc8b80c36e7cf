package com.lanlavo.commons.business.device;

/**
 * Channel capabilities. A channel's capabilities are a binary string whose bit n (counted from the right end) is
 * the capability of code n.
 */
public enum ChannelCapability {

    PTZ(0),
    AUDIO(1),
    INTELLIGENCE(2),
    FACE_DETECTION(3);

    private final int code;

    ChannelCapability(int code) {
        this.code = code;
    }

    /**
     * The capability of the code; null for an unknown code.
     */
    public static ChannelCapability getChannelCapabilityByCode(int code) {
        // A linear scan over the four constants. An unknown code gives null, not an exception.
        for (ChannelCapability value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }

    public static boolean hasCapability(String capability, ChannelCapability channelCapability) {
        if (capability == null || channelCapability == null) {
            return false;
        }
        try {
            // Shift binds tighter than &, so this reads (value >> code) & 1. For "1010", which is
            // 10, AUDIO shifts to 5, giving 1.
            return (Long.parseLong(capability, 2) >> channelCapability.code & 1L) == 1L;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
