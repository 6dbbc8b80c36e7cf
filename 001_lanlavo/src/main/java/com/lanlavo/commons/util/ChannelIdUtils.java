package com.lanlavo.commons.util;

/**
 * Parts of a channel id, which reads deviceCode$unitType$unitSeq$channelSeq.
 */
public final class ChannelIdUtils {

    private static final String SEPARATOR = "$";

    private ChannelIdUtils() {
    }

    public static String getDeviceCode(String channelId) {
        int end = channelId.indexOf(SEPARATOR);
        return end < 0 ? channelId : channelId.substring(0, end);
    }

    public static Integer getChannelSeq(String channelId) {
        return Integer.valueOf(channelId.substring(channelId.lastIndexOf(SEPARATOR) + 1));
    }
}
