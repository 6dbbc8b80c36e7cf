package com.lanlavo.common.util;

import com.lanlavo.common.constants.Constants;
import com.lanlavo.common.log.EnhancedLogger;

import java.io.File;

/**
 * Pictures stored under the program's folder, named by paths relative to it.
 */
public final class Base64ImageUtil {

    private static final EnhancedLogger LOGGER = EnhancedLogger.getLogger(Base64ImageUtil.class);

    /**
     * The folder the picture paths are relative to.
     */
    public static final String projectPath = Constants.projectPath;

    private Base64ImageUtil() {
    }

    /**
     * Deletes the picture file of the relative path, if there is one.
     */
    public static void deleteImage(String relativePath) {
        // relativePath is appended without a separator, so projectPath must end with one; a folder
        // at the path is left alone, and a failed delete is only logged.
        File file = new File(projectPath + relativePath);
        if (file.isFile() && !file.delete()) {
            LOGGER.info("picture not deleted: " + relativePath);
        }
    }
}
