/*
 * Turns strings into AES-encrypted bytes or Base64 text, and back, under a fixed built-in key,
 * using UTF-8 at both ends. Every failure, including null input or text that is not Base64,
 * becomes null instead of an exception.
 */
package com.baidu.accountsdk.impl;

/**
 * Encodes what the SDK stores (the account history, the server's public key, the session key):
 * AES under the SDK's own key. decode gives null for data it cannot read.
 */
public class SecureStringCodec {
    private static final byte[] KEY = "bdp-account-sdk1".getBytes();

    public static byte[] encode(String text) {
        try {
            // The IV is random, so encoding the same text twice gives different output; compare
            // decoded strings, not encoded ones.
            return CryptoUtil.encrypt(KEY, text.getBytes("utf-8"));
        } catch (Exception e) {
            return null;
        }
    }

    /** encode's result as Base64 text. */
    public static String encodeToString(String text) {
        byte[] data = encode(text);
        return data == null ? null : Encoder.encode(data);
    }

    public static String decode(byte[] data) {
        try {
            return new String(CryptoUtil.decrypt(KEY, data), "utf-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static String decode(String text) {
        try {
            // Catches the IllegalArgumentException that Encoder.decode throws for text that is not
            // Base64.
            return decode(Encoder.decode(text));
        } catch (Exception e) {
            return null;
        }
    }
}
