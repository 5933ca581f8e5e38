/*
 * Encrypts and decrypts one string with a fixed key: getEncryptPasswordAes puts a fresh 16-byte IV
 * in front of the cipher text and Base64-encodes both, and getDecryptPasswordAes splits that
 * layout apart again. Any exception is printed and turned into "", so a caller cannot tell bad
 * input from an empty value.
 */
package com.weltarix.shopmanager.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) for the password kept in the settings. The stored text is Base64 of a
 * random IV followed by the cipher text. "" stays "" both ways, and text that cannot be
 * decrypted gives "".
 */
public class PasswordHelper {
    /**
     * Sixteen UTF-8 bytes, so SecretKeySpec gives AES-128; a length AES does not accept would send
     * every call into the catch and return "".
     */
    private static final byte[] KEY = "RecoShopManager!".getBytes(StandardCharsets.UTF_8);

    public static String getEncryptPasswordAes(String password) {
        if (password == null || password.isEmpty()) {
            return "";
        }
        try {
            byte[] iv = new byte[16];
            // A new random IV on each call makes the same password encrypt to different text every
            // time, so two stored values cannot be compared to check a password.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
            // Layout is the IV in bytes 0 to 15 and the cipher text after it. Example: a 5-byte
            // password pads to one 16-byte block, giving 32 bytes and 44 Base64 characters.
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getDecryptPasswordAes(String stored) {
        if (stored == null || stored.isEmpty()) {
            return "";
        }
        try {
            byte[] in = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The first 16 decoded bytes are the IV. Input shorter than 16 bytes throws here, and
            // text from another key usually fails padding in doFinal; both end as "".
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
