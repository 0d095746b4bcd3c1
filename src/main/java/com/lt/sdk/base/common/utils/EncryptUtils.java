/*
 * Computes an MD5 digest of a string as lower-case hex, which SignUtils uses for request
 * signatures.
 */
package com.lt.sdk.base.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class EncryptUtils {

    /**
     * Lower-case hex md5 of the UTF-8 bytes.
     */
    public static String md5(String src) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte into 0–255, so -1 prints as "ff" and
                // never as a sign-extended value; %02x keeps leading zeros, so 5 prints as "05".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Turning the checked exception into an unchecked one spares callers a try block.
            throw new IllegalStateException(e);
        }
    }
}
