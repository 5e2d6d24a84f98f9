/*
 * Turns a plain string into Base64 ciphertext under a key made from another string. The same key
 * string and the same text always give the same output.
 */
package com.kingdee.emp.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the secrets a request carries (passwords, verify codes) with a key derived from the
 * account: AES-128 (ECB, PKCS5 padding) under the MD5 of the key string, Base64 without line
 * breaks. The server derives the same key from the account and decrypts.
 */
public final class EncryptUtils {

    private EncryptUtils() {
    }

    public static String encrypt(String key, String plain) {
        try {
            // MD5 yields 16 bytes, exactly the size of an AES-128 key, so a key string of any
            // length works.
            byte[] rawKey = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(rawKey, "AES"));
            byte[] out = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the text on a single line for use in request fields.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, including a null key or null plain text, surfaces as an
            // IllegalStateException.
            throw new IllegalStateException("encrypt failed", e);
        }
    }
}
