package com.lanlavo.commons.util;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Zip files.
 */
public final class ZipUtils {

    private ZipUtils() {
    }

    /**
     * Zips the file or folder src into zipPath, encrypted with AES-256 under the password (unencrypted when the
     * password is empty); file names are written in the charset.
     */
    public static void zipFileAndEncrypt(String src, String zipPath, String password, String charset) throws IOException {
        ZipParameters parameters = new ZipParameters();
        // A null or empty password writes plain entries.
        boolean encrypt = password != null && !password.isEmpty();
        if (encrypt) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(EncryptionMethod.AES);
            parameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
        }
        // The password is given to the zip as chars.
        try (ZipFile zipFile = encrypt ? new ZipFile(zipPath, password.toCharArray()) : new ZipFile(zipPath)) {
            // An unknown charset name throws before anything is added.
            zipFile.setCharset(Charset.forName(charset));
            File source = new File(src);
            if (source.isDirectory()) {
                // An existing zip at zipPath is added to, not replaced.
                zipFile.addFolder(source, parameters);
            } else {
                zipFile.addFile(source, parameters);
            }
        }
    }
}
