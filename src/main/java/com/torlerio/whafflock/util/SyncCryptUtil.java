/*
 * Encrypts and decrypts text with AES in CBC mode, carrying ciphertext as lowercase hex. Both
 * synchronized entry points go through lazily built static state: init sets the key and IV once,
 * and each getter creates and initializes its cipher on first use and returns that same instance
 * afterwards.
 */
package com.torlerio.whafflock.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SyncCryptUtil {
    private static final String ENC_FORMAT = "AES/CBC/PKCS7Padding";
    private static final String ENC_TYPE = "utf-8";


    private static SecretKeySpec SecureKey;
    private static IvParameterSpec InitialVector;

    private static Cipher EncryptCipher;
    private static Cipher DecryptCipher;




    /**
     * Fills key and IV only while they are null, so both getters can call it every time and the
     * pair stays fixed for the process.
     */
    private static void init() throws Exception {
        if(SecureKey== null){
            SecureKey = new SecretKeySpec( "YOUR_32_BYTE_AES_KEY_PLACEHOLDER".getBytes(), "AES");
        }

        if(InitialVector ==null){
            InitialVector = new IvParameterSpec( "IV_PLACEHOLDER16".getBytes());
        }
    }



    /**
     * init must run first because the cipher is initialized with SecureKey and InitialVector,
     * which are still null on the very first call.
     */
    private static Cipher geEncryptCipher() throws Exception {
        init();


        if(EncryptCipher ==null){
            EncryptCipher = Cipher.getInstance(ENC_FORMAT);
            EncryptCipher.init(Cipher.ENCRYPT_MODE, SecureKey, InitialVector);
        }

        return EncryptCipher;
    }

    private static Cipher getDecryptCipher() throws Exception{
        init();

        if(DecryptCipher ==null){
            DecryptCipher = Cipher.getInstance(ENC_FORMAT);
            DecryptCipher.init(Cipher.DECRYPT_MODE, SecureKey, InitialVector);
        }

        return DecryptCipher;
    }





    /**
     * Each byte is masked with 0xFF to its unsigned value and written as two digits, with a
     * leading zero below 0x10, e.g. 0x0A gives "0a" and -1 gives "ff". Null gives null, an empty
     * array "".
     */
    public static String bytesToHex(byte[] bytes ){
        if(bytes == null){
            return null;
        }

        String out = "";
        for(int i = 0, len=bytes.length; i<len; i++){
            if((bytes[i]&0xFF) <0x10){
                out += "0" + Integer.toHexString(bytes[i]&0xFF);
            }else{
                out += Integer.toHexString(bytes[i]&0xFF);
            }
        }
        return out;
    }

    /**
     * Reads two digits per byte; input shorter than two characters gives null, and an odd last
     * character is dropped, e.g. "abc" gives one byte 0xab. Non-hex pairs throw
     * NumberFormatException.
     */
    public static byte[] hexToBytes(String input ){
        if(input == null){
            return null;
        }

        if(input.length() < 2){
            return null;
        }

        int size = input.length()/2;
        byte[] out = new byte[size];

        for( int i = 0 ; i < size; i++){
            int start =  i*2;
            String s = input.substring(start, start + 2);
            out[i] = (byte)Integer.parseInt( s, 16);
        }

        return out;
    }




    /**
     * Expects the hex text that encrypt produces; the decrypted bytes are read as UTF-8.
     */
    public synchronized static String decrypt(String base64ciphertext) throws Exception {
        return new String(getDecryptCipher().doFinal(hexToBytes(base64ciphertext)), ENC_TYPE);
    }


    public synchronized static String encrypt(String plainText) throws Exception {
        return bytesToHex( geEncryptCipher().doFinal( plainText.getBytes( ENC_TYPE ) )   );
    }

}
