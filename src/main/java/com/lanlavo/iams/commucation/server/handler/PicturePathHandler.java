package com.lanlavo.iams.commucation.server.handler;

import com.lanlavo.common.util.ConfigReader;
import org.apache.commons.lang3.StringUtils;

/**
 * Turns stored picture paths ("@machineId@path") into addresses of the picture server, whose base
 * address is the setting storage.picture.base-url.
 */
public class PicturePathHandler {

    /**
     * deviceCode and machineId are not used, so the result depends only on path.
     */
    public static String handleMultiPicturePath(String deviceCode, String path, String machineId) {
        return toUrl(path);
    }

    public static String handleAccessPersonHeadPicPath(String machineId, String path) {
        return toUrl(path);
    }

    private static String toUrl(String path) {
        if (StringUtils.isBlank(path)) {
            return path;
        }
        // lastIndexOf keeps only the text after the final '@'. A path without '@' is appended
        // whole.
        String file = path.contains("@") ? path.substring(path.lastIndexOf('@') + 1) : path;
        return ConfigReader.getString("storage.picture.base-url", "") + file;
    }
}
