/*
 * Encrypts and decrypts byte arrays with a key the caller supplies, putting a fresh IV in front of
 * each result so that decrypt can read it back from the first 16 bytes.
 */
package com.baidu.accountsdk.impl;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 in CBC mode with PKCS#5 padding; an encrypted value is the random 16-byte IV followed by the
 * cipher text.
 */
public class CryptoUtil {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A new random 16-byte key. */
    public static byte[] randomKey() {
        byte[] key = new byte[16];
        RANDOM.nextBytes(key);
        return key;
    }

    public static byte[] encrypt(byte[] key, byte[] data) throws GeneralSecurityException {
        // The IV is made the same way as a key because both are 16 bytes; a new IV on each call
        // makes equal inputs encrypt to different outputs.
        byte[] iv = randomKey();
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(data);
        // The result is 16 bytes plus the padded body: 5 bytes of data give 16 + 16 = 32, and 16
        // bytes of data give 16 + 32 = 48.
        byte[] result = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(body, 0, result, iv.length, body.length);
        return result;
    }

    public static byte[] decrypt(byte[] key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // Data shorter than 16 bytes fails here with an IllegalArgumentException, not a
        // GeneralSecurityException.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
        return cipher.doFinal(data, 16, data.length - 16);
    }
}
