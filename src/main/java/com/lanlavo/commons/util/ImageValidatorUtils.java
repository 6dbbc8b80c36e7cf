package com.lanlavo.commons.util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Checks of picture files.
 */
public final class ImageValidatorUtils {

    private ImageValidatorUtils() {
    }

    /**
     * True when the file is a picture at most maxWidth wide and maxHeight high.
     */
    public static boolean isValidFacePixel(File file, int maxWidth, int maxHeight) {
        try {
            BufferedImage image = ImageIO.read(file);
            // Both limits are inclusive. A file that no reader understands gives null and thus
            // false.
            return image != null && image.getWidth() <= maxWidth && image.getHeight() <= maxHeight;
        } catch (IOException e) {
            return false;
        }
    }
}
