package com.lanlavo.commons.util;

import com.lanlavo.common.log.EnhancedLogger;

import javax.imageio.ImageIO;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Files of the program.
 */
public final class FileUtil {

    private static final EnhancedLogger LOGGER = EnhancedLogger.getLogger(FileUtil.class);

    private FileUtil() {
    }

    /**
     * Creates the file and its folders; an existing file is kept. Null when the file cannot be created.
     */
    public static File createNewFile(String path) {
        File file = new File(path);
        try {
            File parent = file.getParentFile();
            // isDirectory is checked first because mkdirs returns false for a folder that already
            // exists.
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                return null;
            }
            // An existing path is returned as it is, even when it is a folder.
            if (!file.exists() && !file.createNewFile()) {
                return null;
            }
            return file;
        } catch (IOException e) {
            LOGGER.error(e);
            return null;
        }
    }

    /**
     * True when the file name ends with "." and the format, ignoring case.
     */
    public static boolean checkFileFormats(File file, String format) {
        // Locale.ROOT keeps lower-casing the same in every locale, e.g. the Turkish dotless i.
        return file.getName().toLowerCase(Locale.ROOT).endsWith("." + format.toLowerCase(Locale.ROOT));
    }

    /**
     * True when the file can be read as a picture.
     */
    public static boolean isImage(File file) {
        try {
            // ImageIO.read gives null when no installed reader knows the format.
            return ImageIO.read(file) != null;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Makes the file read-only.
     */
    public static void setFileReadOnlyByFilePath(String path) {
        // A failure is only logged; the caller is not told.
        if (!new File(path).setReadOnly()) {
            LOGGER.info("cannot make " + path + " read-only");
        }
    }
}
