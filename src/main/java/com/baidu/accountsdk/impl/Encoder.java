/*
 * Thin wrapper over android.util.Base64 with NO_WRAP, so encoded text is a single line with no
 * trailing newline, and decode expects that same form.
 */
package com.baidu.accountsdk.impl;

import android.util.Base64;

/**
 * Base64 without line breaks, the text form of the protocol's binary values.
 */
public class Encoder {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** Throws IllegalArgumentException for text that is not Base64. */
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
