/*
 * Builds channel ids by joining their four parts with '$' and reads the device code, the unit type
 * and the channel sequence back out of them.
 */
package com.lanlavo.commons.util;

/**
 * Parts of a channel id, which reads deviceCode$unitType$unitSeq$channelSeq.
 */
public final class ChannelIdUtils {

    private static final String SEPARATOR = "$";

    private ChannelIdUtils() {
    }

    public static String getDeviceCode(String channelId) {
        // An id without '$' counts as a bare device code and is returned whole.
        int end = channelId.indexOf(SEPARATOR);
        return end < 0 ? channelId : channelId.substring(0, end);
    }

    /**
     * The unit type; null when the id has none.
     */
    public static Integer getUnitType(String channelId) {
        // split takes a regex, so '$' is escaped; for "D1$1$0$3" the unit type is 1.
        String[] parts = channelId.split("\\$");
        return parts.length > 1 ? Integer.valueOf(parts[1]) : null;
    }

    public static String toChannelId(String deviceCode, int unitType, int unitSeq, int channelSeq) {
        return deviceCode + SEPARATOR + unitType + SEPARATOR + unitSeq + SEPARATOR + channelSeq;
    }

    public static boolean isChannelId(String channelId) {
        if (channelId == null) {
            return false;
        }
        String[] parts = channelId.split("\\$");
        // split drops trailing empty parts, so "D1$1$0$" yields three parts and fails this check.
        return parts.length == 4 && !parts[0].isEmpty();
    }

    public static Integer getChannelSeq(String channelId) {
        // With no '$', lastIndexOf gives -1 and the whole id is parsed.
        return Integer.valueOf(channelId.substring(channelId.lastIndexOf(SEPARATOR) + 1));
    }
}
