/*
 * Digests the UTF-8 bytes and writes all 16 digest bytes as 32 hex characters; a missing MD5
 * algorithm becomes an unchecked exception.
 */
package com.weltarix.shopmanager.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Lower-case hex MD5 of a string (null is hashed as "").
 */
public class Md5Utils {
    public static String getMd5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest((s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // & 0xff stops sign extension, so byte -1 prints ff; %02x pads, so 10 prints 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
