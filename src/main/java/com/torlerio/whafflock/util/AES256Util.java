package com.torlerio.whafflock.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES string cipher (AES/CBC/PKCS5Padding). The key string's UTF-8 bytes are the AES key (a
 * 32-character key gives AES-256) and its first 16 bytes the IV. Cipher text is Base64 (NO_WRAP).
 */
public class AES256Util {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private final SecretKeySpec keySpec;
    private final IvParameterSpec ivSpec;

    public AES256Util(String key) {
        byte[] keyBytes = key.getBytes(UTF8);
        byte[] iv = new byte[16];
        System.arraycopy(keyBytes, 0, iv, 0, Math.min(keyBytes.length, iv.length));
        keySpec = new SecretKeySpec(keyBytes, "AES");
        ivSpec = new IvParameterSpec(iv);
    }

    public String aesEncode(String str) throws Exception {
        Cipher c = Cipher.getInstance(TRANSFORMATION);
        c.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        byte[] encrypted = c.doFinal(str.getBytes(UTF8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public String aesDecode(String str) throws Exception {
        Cipher c = Cipher.getInstance(TRANSFORMATION);
        c.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        byte[] decoded = Base64.decode(str.getBytes(UTF8), Base64.NO_WRAP);
        return new String(c.doFinal(decoded), UTF8);
    }
}
