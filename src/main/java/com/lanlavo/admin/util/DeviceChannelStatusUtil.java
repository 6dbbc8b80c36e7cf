package com.lanlavo.admin.util;

import com.lanlavo.commons.bean.DeviceChannelStatus;

/**
 * Status of a device or channel as the tree shows it.
 */
public final class DeviceChannelStatusUtil {

    private DeviceChannelStatusUtil() {
    }

    /**
     * 1 online, 0 offline; a missing status is offline.
     */
    public static Integer convertStatus(DeviceChannelStatus status) {
        // Any non-null status, not just 0 or 1, is passed through unchanged.
        return status == null || status.getStatus() == null ? 0 : status.getStatus();
    }
}
