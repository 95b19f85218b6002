/*
 * Hashes a password with MD5 over its UTF-8 bytes and writes the 16-byte digest as hex, two
 * characters per byte, high half first.
 */
package com.lorratia.liao.conferencelive.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns a password into the form that is sent instead of it. The same password always gives the
 * same text, so the server can compare what it stored with what it receives.
 */
public class PasswordUtils {

    /**
     * MD5 of the password's UTF-8 bytes, as 32 lowercase hex digits: safe in a URL as it is.
     */
    public static String encrypt(String password) {
        try {
            // A null password throws a NullPointerException at getBytes.
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
            // The 16 digest bytes become 32 characters.
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Bytes are signed, so the shifted value is masked to 4 bits. Byte -1 (0xff)
                // shifted right by 4 is still -1, masking gives 15, and forDigit turns that into
                // "f".
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has MD5.
            throw new IllegalStateException(e);
        }
    }
}
