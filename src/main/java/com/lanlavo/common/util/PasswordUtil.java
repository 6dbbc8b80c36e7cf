package com.lanlavo.common.util;

import com.lanlavo.commons.util.EncryptionUtils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Passwords that reach the server RSA-encrypted. Each key type has its private key in the setting
 * encryption.rsa.&lt;key type&gt;.private-key (Base64 of PKCS#8).
 */
public final class PasswordUtil {

    private PasswordUtil() {
    }

    /**
     * The password of a Base64 RSA (PKCS#1 v1.5) cipher text.
     *
     * @throws IllegalStateException when the key is missing or the text cannot be decrypted with it
     */
    public static String getRSADeryptPassword(String cipherText, String keyType) {
        // The key type becomes part of the setting name, so keyType "web" reads
        // encryption.rsa.web.private-key.
        String key = ConfigReader.getString("encryption.rsa." + keyType + ".private-key");
        if (key == null || key.isBlank()) {
            throw new IllegalStateException("No RSA private key for " + keyType);
        }
        try {
            PrivateKey privateKey = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(key.trim())));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            // The decrypted bytes are read as UTF-8, so the sender has to encrypt the UTF-8 bytes
            // of the password.
            return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IllegalStateException("The password cannot be decrypted with the " + keyType + " key", e);
        }
    }

    /**
     * The password encrypted with the platform's AES key (the form it is stored and looked up in); "" for an empty
     * password.
     */
    public static String getAesPassword(String password) {
        // Null and empty both give "" without calling the AES encryption.
        if (password == null || password.isEmpty()) {
            return "";
        }
        return EncryptionUtils.encryptByAesCbc(password, AesUtil.getAesKeyWithCache(), AesUtil.getAesKeyCV());
    }
}
