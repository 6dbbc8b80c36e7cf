package com.lanlavo.commons.util;

/**
 * Channel ids have the form deviceCode$unitType$unitSeq$channelSeq.
 */
public class ChannelIdUtils {

    private static final String SEPARATOR = "$";

    public static String toChannelId(String deviceCode, int unitType, int unitSeq, int channelSeq) {
        return deviceCode + SEPARATOR + unitType + SEPARATOR + unitSeq + SEPARATOR + channelSeq;
    }

    public static boolean isChannelId(String channelId) {
        if (channelId == null) {
            return false;
        }
        String[] parts = channelId.split("\\$");
        return parts.length == 4 && !parts[0].isEmpty();
    }

    public static String getDeviceCode(String channelId) {
        int index = channelId.indexOf(SEPARATOR);
        return index < 0 ? channelId : channelId.substring(0, index);
    }
}
