package com.torlerio.whafflock.util;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the device id sent to TNK as user_id (AES/CBC/PKCS5Padding, hex output).
 * The key is a setting, not part of the code: the system property "tnk.aes.key" (16, 24 or 32
 * characters; its first 16 bytes are also the IV). Without it every call throws.
 */
public class TnkEncryption {

    public static final String KEY_PROPERTY = "tnk.aes.key";

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encryptAES(String value) throws Exception {
        String key = System.getProperty(KEY_PROPERTY);
        if (key == null || key.length() == 0) {
            throw new IllegalStateException("TNK encryption key is not set (system property " + KEY_PROPERTY + ")");
        }
        byte[] keyBytes = key.getBytes(UTF8);
        byte[] iv = new byte[16];
        System.arraycopy(keyBytes, 0, iv, 0, Math.min(keyBytes.length, iv.length));

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(value.getBytes(UTF8));

        StringBuilder sb = new StringBuilder(encrypted.length * 2);
        for (byte b : encrypted) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
