/*
 * Maps each character on its own, then trims the whole result.
 */
package com.baidu.accountsdk.impl;

/**
 * Turns a typed account name into the form that is sent: full-width letters, digits and signs (as a
 * Chinese input method types them) become their ASCII forms, and surrounding spaces go.
 */
public class TextCodec {

    public static String convert(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\u3000') {
                ch = ' ';
            } else if (ch >= '\uFF01' && ch <= '\uFF5E') {
                // The full-width block U+FF01..U+FF5E lies 0xFEE0 above ASCII 0x21..0x7E, so the
                // full-width A (U+FF21) becomes A (U+0041).
                ch = (char) (ch - 0xFEE0);
            }
            builder.append(ch);
        }
        // trim runs after the mapping, so an ideographic space at either end is removed as well.
        return builder.toString().trim();
    }
}
