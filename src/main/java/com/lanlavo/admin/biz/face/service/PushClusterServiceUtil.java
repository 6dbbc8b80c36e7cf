package com.lanlavo.admin.biz.face.service;

import com.lanlavo.common.util.ConfigReader;

/**
 * Tells this server apart from the other servers of the cluster.
 */
public final class PushClusterServiceUtil {

    /**
     * Static methods only; not to be instantiated.
     */
    private PushClusterServiceUtil() {
    }

    /**
     * True when the code is this server's own (setting cluster.server.code).
     */
    public static boolean isLocalServer(String serverCode) {
        // The config value is on the left, so a null serverCode gives false.
        return ConfigReader.getString("cluster.server.code").equals(serverCode);
    }
}
