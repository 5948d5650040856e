/*
 * Encrypts a string into Base64 text and decrypts it back, using AES in CBC mode with PKCS7
 * padding, a key from the caller and a fixed IV. encode and decode must get the same key for a
 * round trip to work.
 */
package com.evnotec.xiaomaiquan.base.encryption;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DES3 {
    /**
     * 指定加密算法为DESede
     */
    public static final String KEY_ALGORITHM = "desede";
    public static final String DES_KEY = "YOUR_DES_KEY";
    /**
     * 指定加密算法为CBC  PKCS7Padding
     */
    public static final String CIPHER_ALGORITHM = "AES/CBC/PKCS7Padding";
    /**
     * 向量
     */
    private static final String IV = "3101238945674526";
    /**
     * 指定字符集
     */
    private static final String ENCODING = "UTF-8";

    /**
     * AES加密
     *
     * @param key  密匙
     * @param data 要加密的json
     * @return 加密后的base64编码字符串
     * @throws Exception
     */
    public static String encode(String key, String data) throws Exception {
        // The key bytes come from the platform default charset, and AES accepts only 16, 24 or 32
        // bytes, so a key of any other length makes init throw.
        SecretKey desKey = new SecretKeySpec(key.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, desKey, new IvParameterSpec(IV.getBytes()));
        // Padding rounds the output up to whole 16-byte blocks: 20 bytes of UTF-8 text give 32
        // bytes, which Base64 turns into 44 characters.
        byte[] results = cipher.doFinal(data.getBytes("UTF-8"));
        return new BASE64Encoder().encode(results);

    }

    /**
     * AES 解密
     *
     * @param key     密匙
     * @param encoded 要解密的base64编码字符串
     * @return 解密后json字符串
     * @throws Exception
     */
    public static String decode(String key, String encoded) throws Exception {
        SecretKey desKey = new SecretKeySpec(key.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, desKey, new IvParameterSpec(IV.getBytes()));
        // A wrong key or altered text normally fails here with an exception rather than returning
        // garbage.
        byte[] results = cipher.doFinal(new BASE64Decoder().decodeBuffer(encoded));
        String decryptString= new String(results, "utf-8");
        return  decryptString;

    }
}
