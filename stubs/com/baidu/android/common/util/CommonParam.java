/*
 * Stand-in for Baidu's common library (com.baidu.android.common.util.CommonParam), which no registry
 * serves: the CUID, an id of the device, here derived from its Android id, maker and model.
 */
package com.baidu.android.common.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;

public class CommonParam {

    /** 32 upper-case hex digits: the MD5 of the Android id, maker and model. */
    public static String getCUID(Context context) throws Exception {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        byte[] digest = MessageDigest.getInstance("MD5")
                .digest((androidId + "|" + Build.MANUFACTURER + "|" + Build.MODEL).getBytes("utf-8"));
        StringBuilder cuid = new StringBuilder();
        for (byte b : digest) {
            cuid.append(String.format("%02X", b));
        }
        return cuid.toString();
    }
}
