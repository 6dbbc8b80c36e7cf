package com.lanlavo.common.util;

import com.lanlavo.commons.util.EncryptionUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;

/**
 * The AES key and IV of the stored person data (tel, email, id number), made from the key factors in the
 * settings. Both are fixed for a given setting, so equal values give equal cipher texts and can be looked up.
 */
public final class AesUtil {

    private static volatile String aesKey;

    private AesUtil() {
    }

    /**
     * The key, made once and then kept.
     */
    public static String getAesKeyWithCache() {
        // The check is not locked, so two threads may both make the key on first use; volatile
        // makes the kept key visible to all threads.
        if (aesKey == null) {
            aesKey = EncryptionUtils.getAesKeyByDoubleFactor();
        }
        return aesKey;
    }

    /**
     * The 16-character IV: hex digits of the SHA-256 of the two factors in reverse order.
     */
    public static String getAesKeyCV() {
        try {
            // factor2 comes before factor1; swapping them changes the IV, and stored cipher texts
            // no longer decrypt.
            String factors = ConfigReader.getString("encryption.aes.factor2", "") + ConfigReader.getString("encryption.aes.factor1", "");
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(factors.getBytes(StandardCharsets.UTF_8));
            // 16 hex characters are the first 8 bytes of the digest, and as text 16 bytes, the AES
            // block size.
            return HexFormat.of().formatHex(digest).substring(0, 16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
