package com.lanlavo.iams.commucation.server.handler;

import com.lanlavo.common.util.ConfigReader;
import org.apache.commons.lang3.StringUtils;

/**
 * Turns stored record paths ("@machineId@path") into addresses of the record server when the setting
 * storage.record.base-url names one.
 */
public class RecordPathHandler {

    /**
     * Reads the setting on every call. An unset or empty setting gives false.
     */
    public static boolean needDeal() {
        return StringUtils.isNotEmpty(ConfigReader.getString("storage.record.base-url", ""));
    }

    /**
     * machineId is not used. The path is stripped the same way as in PicturePathHandler, and a
     * blank path is returned unchanged.
     */
    public static String handlerPath(String path, String machineId) {
        if (StringUtils.isBlank(path)) {
            return path;
        }
        String file = path.contains("@") ? path.substring(path.lastIndexOf('@') + 1) : path;
        return ConfigReader.getString("storage.record.base-url", "") + file;
    }
}
