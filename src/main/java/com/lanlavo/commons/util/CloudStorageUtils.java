package com.lanlavo.commons.util;

import com.lanlavo.common.util.ConfigReader;

/**
 * Whether the pictures are kept on a cloud storage.
 */
public final class CloudStorageUtils {

    private CloudStorageUtils() {
    }

    /**
     * The setting storage.cloud (false by default).
     */
    public static boolean isCloudStorage() {
        // Only "true", in any case, gives true; any other or missing value gives false.
        return Boolean.parseBoolean(ConfigReader.getString("storage.cloud", "false"));
    }
}
