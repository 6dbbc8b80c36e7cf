package com.lanlavo.commons.util;

import com.lanlavo.common.util.ConfigReader;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the encrypted values in the settings and the stored person data.
 */
public final class EncryptionUtils {

    private EncryptionUtils() {
    }

    /**
     * The AES key made from the two key factors in the settings: the first 32 hex digits of the SHA-256 of
     * both factors, used as a 256-bit key.
     */
    public static String getAesKeyByDoubleFactor() {
        try {
            // The factors are joined before hashing, so "ab" + "c" and "a" + "bc" give the same
            // key.
            String factors = ConfigReader.getString("encryption.aes.factor1", "") + ConfigReader.getString("encryption.aes.factor2", "");
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(factors.getBytes(StandardCharsets.UTF_8));
            // The 32 hex digits are used as UTF-8 text, i.e. 32 bytes, which gives a 256-bit AES
            // key.
            return HexFormat.of().formatHex(digest).substring(0, 32);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts Base64 text holding a 16-byte IV and the AES/CBC/PKCS5 cipher text; null when it cannot.
     */
    public static String decryptByAesCbcGDPR(String cipherText, String key) {
        try {
            byte[] data = Base64.getDecoder().decode(cipherText);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The first 16 decoded bytes are the IV. The key text must be 16, 24 or 32 UTF-8
            // bytes, or this throws and null is returned.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(Arrays.copyOf(data, 16)));
            // Input shorter than 16 bytes gives a negative length here, which throws and gives
            // null.
            return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Base64 of the AES/CBC/PKCS5 cipher text of the text, with the key and the IV given as text; null when it
     * cannot.
     */
    public static String encryptByAesCbc(String plainText, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV text must be exactly 16 UTF-8 bytes, or init throws and null is returned.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The text of what encryptByAesCbc gave with the same key and IV; null when it cannot.
     */
    public static String decryptByAesCbc(String cipherText, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
