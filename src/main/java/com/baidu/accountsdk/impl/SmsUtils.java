/*
 * Reports whether SMS sending looks possible, which requires both the SEND_SMS permission and a
 * SIM in the ready state.
 */
package com.baidu.accountsdk.impl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class SmsUtils {

    /**
     * 判断是否有发送SMS的能力：系统存在SIM卡，并且有发送SMS的权限
     */
    public static boolean hasSmsCapability(Context context) {
        boolean hasCapable;
        // The check passes if either the calling process or this app holds SEND_SMS. Without it,
        // the SIM is never queried.
        if (context.checkCallingOrSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            // 无权限
            hasCapable = false;
        } else {
            // 获取SIM卡状态
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Only SIM_STATE_READY yields true. The listed states, and any state not listed, fall
            // to false.
            switch (tm.getSimState()) {
                case TelephonyManager.SIM_STATE_ABSENT:
                case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                case TelephonyManager.SIM_STATE_UNKNOWN:
                    hasCapable = false;
                    break;
                case TelephonyManager.SIM_STATE_READY:
                    hasCapable = true;
                    break;
                default:
                    hasCapable = false;
                    break;
            }
        }
        return hasCapable;
    }
}
