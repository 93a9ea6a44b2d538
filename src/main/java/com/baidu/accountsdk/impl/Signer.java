/*
 * Loads the Base64 X.509 key and encrypts data with RSA and PKCS#1 padding, returning an empty
 * array on any failure, so callers must check for length 0.
 */
package com.baidu.accountsdk.impl;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Seals data for the account server under the public key it handed over (X.509, Base64): RSA with
 * PKCS#1 padding, so only the server can read it.
 */
public class Signer {

    /** Empty when there is no usable key, e.g. before the server has handed one over. */
    public static byte[] sign(String publicKey, byte[] data) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Encoder.decode(publicKey)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS#1 padding limits the data to the key size minus 11 bytes, e.g. 117 bytes for a
            // 1024-bit key; longer data fails and returns empty. The output is always as long as
            // the key.
            return cipher.doFinal(data);
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
