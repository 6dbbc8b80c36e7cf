/*
 * Renders text as a QR code picture with ZXing, optionally overlays a logo, and writes a picture
 * to disk. The image that createQRCode returns is what generateQRCodeToPath takes; the two methods
 * share no state.
 */
package com.lanlavo.common.util;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR code pictures.
 */
public final class QRCodeUtil {

    private QRCodeUtil() {
    }

    /**
     * A black-on-white QR code of the contents, width x height pixels with a quiet zone of margin modules; with
     * withLogo, the picture at logoPath is drawn in the middle at a fifth of the width.
     */
    public static BufferedImage createQRCode(String contents, int width, int height, int margin, boolean withLogo,
                                             String logoPath) throws WriterException, IOException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // Makes ZXing encode the contents in UTF-8 rather than its default ISO-8859-1, so
        // non-Latin text survives.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, margin);
        // Level H can restore about 30% of the modules, which lets the centred logo cover part of
        // the code and still scan.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, width, height, hints);
        // The image follows the matrix size, which can exceed width x height when the code needs
        // more modules than the requested size allows.
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        // A null or empty logoPath skips the logo even when withLogo is true.
        if (withLogo && logoPath != null && !logoPath.isEmpty()) {
            BufferedImage logo = ImageIO.read(new File(logoPath));
            // A 300-pixel-wide image gets a 60-pixel logo drawn at (120, 120) when the image is
            // square.
            int size = image.getWidth() / 5;
            Graphics2D graphics = image.createGraphics();
            // The logo is scaled to size x size, whatever its own proportions.
            graphics.drawImage(logo, (image.getWidth() - size) / 2, (image.getHeight() - size) / 2, size, size, null);
            graphics.dispose();
        }
        return image;
    }

    /**
     * Writes the picture to dir/name.format, creating the folder.
     */
    public static void generateQRCodeToPath(BufferedImage image, String dir, String name, String format) throws IOException {
        File folder = new File(dir);
        // exists() is checked first because mkdirs() returns false for a folder that is already
        // there.
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // format is both the ImageIO format name and the extension, so "png" writes dir/name.png.
        ImageIO.write(image, format, new File(folder, name + "." + format));
    }
}
