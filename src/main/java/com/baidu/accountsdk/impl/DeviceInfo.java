/*
 * Static helpers that read device, SIM, Wi-Fi and screen facts from Android system services and
 * display metrics. Each method takes a Context and queries its service again on every call, so
 * nothing is cached between calls. The telephony methods cast TELEPHONY_SERVICE and use it without
 * a null check, while the Wi-Fi method checks for null and falls back to an empty string. In the
 * debug domain, the phone model can be overridden by a value read from an XML file on external
 * storage.
 */
package com.baidu.accountsdk.impl;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baidu.accountsdk.BDAccountSetting;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class DeviceInfo {

    /**
     * 获取 IMSI 号，对应 SIM 卡信息
     */
    public static String getSubscriberId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The platform returns null here when no subscriber ID is available, for example with no
        // SIM inserted, so callers must handle null.
        return telephonyManager.getSubscriberId();
    }

    /**
     * 获取 IMEI 号，对应设备信息
     */
    public static String getDeviceId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    /**
     * @return The Android ID
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取WIFI的MAC地址
     */
    public static String getWifiMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                // The empty string is returned only when the manager or the connection info is
                // missing. getMacAddress itself can still return null.
                return wifiInfo.getMacAddress();
            }
        }
        return "";
    }

    /**
     * 获取SIM卡的序列号
     */
    public static String getSimSerialNumber(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimSerialNumber();
    }

    public final static int ORIENTATION_PORTRAIT = 0;
    public final static int ORIENTATION_LANDSCAPE = 1;

    /**
     * @return The current screen orientation, either
     *         {@link DeviceInfo#ORIENTATION_PORTRAIT} or
     *         {@link DeviceInfo#ORIENTATION_LANDSCAPE}
     */
    public static int getScreenOrientation(Context context) {
        final DisplayMetrics metrics = context.getResources()
                .getDisplayMetrics();
        // Only a strictly taller screen counts as portrait, so a square display reports landscape.
        // Example: 1080x1920 is portrait and 1920x1080 is landscape.
        if (metrics.heightPixels > metrics.widthPixels) {
            return ORIENTATION_PORTRAIT;
        } else {
            return ORIENTATION_LANDSCAPE;
        }
    }

    public static int getScreenWidth(Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The value comes from the resources' DisplayMetrics for the current configuration, so
        // width and height can trade places after a rotation.
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static int dipToPx(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. Example: 7
        // dip at density 1.5 gives 10.5 + 0.5 = 11. Negative input is only shifted, so -7 dip
        // gives -10.
        return (int) (dip * density + 0.5f);
    }

    public static int pxToDip(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        // This is the inverse of dipToPx with the same rounding. Example: 11 px at density 1.5
        // gives 7.33 + 0.5, which truncates to 7.
        return (int) (px / density + 0.5f);
    }

    /**
     * 判断SIM卡中是否己存在。使用读取状态来判断
     */
    public static boolean isSimReady(Context context) {
        boolean result = false;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY yields true. Absent, locked, PIN or PUK required, unknown and any
        // other state all fall to default.
        switch (tm.getSimState()) {
            case TelephonyManager.SIM_STATE_READY:
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * 获取sim卡对应的MCC（移动国家代号）
     */
    public static String getMccFromSimOperator(Context ctx) {
        String mcc = "";
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator holds the three-digit MCC followed by the MNC, for example "12305". The
        // two methods below split that string at index 3.
        String strSimOperator = tm.getSimOperator();
        if (!TextUtils.isEmpty(strSimOperator)) {
            try {
                // The Integer round trip drops leading zeros. Text shorter than three characters,
                // or containing non-digits, throws and is swallowed, leaving "".
                mcc = String.valueOf(Integer.parseInt(strSimOperator
                        .substring(0, 3)));
            } catch (Exception e) {
            }
        }
        return mcc;
    }

    /**
     * 获取sim卡对应的MNC（移动网络代号）
     */
    public static String getMncFromSimOperator(Context ctx) {
        String mnc = "";
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String strSimOperator = tm.getSimOperator();
        if (!TextUtils.isEmpty(strSimOperator)) {
            try {
                // Everything after the MCC is parsed, so "12305" becomes "5" once the leading zero
                // is dropped. A three-character operator gives an empty substring, which fails to
                // parse, so the result is "".
                int temp = Integer.parseInt(strSimOperator.substring(3));
                // Values longer than three digits after zero stripping are rejected and the result
                // stays "".
                if (String.valueOf(temp).length() <= 3) {
                    mnc = String.valueOf(temp);
                }
            } catch (Exception e) {
            }
        }
        return mnc;
    }

    /**
     * 获取手机型号，对debug model做了特殊处理，便于测试
     */
    public static String getPhoneModel(Context ctx) {
        String phonemodel;
        // The override is consulted only when AccountConfig.domain is the debug domain.
        if (AccountConfig.domain == BDAccountSetting.Domain.DOMAIN_DEBUG) {
            phonemodel = getDebugPhoneType();
            if (!TextUtils.isEmpty(phonemodel)) {
                return phonemodel;
            }
        }
        // Build.MODEL is used outside debug mode, and in debug mode when the override is null or
        // empty.
        phonemodel = android.os.Build.MODEL;
        return phonemodel;
    }

    /**
     * [调试接口] 手机机型
     */
    private static String getDebugPhoneType() {
        String phoneType = null;
        // Without mounted external storage this returns null, so getPhoneModel uses Build.MODEL.
        if (ExternalStorage.isMounted()) {
            File configFile = new File(
                    new StringBuilder(ExternalStorage.getRootPath())
                            .append(File.separator).append("bd_phone_type.xml")
                            .toString());
            try {
                // Parse and I/O failures are turned into null, so a missing or malformed file also
                // falls back to Build.MODEL.
                phoneType = XmlUtils.parseValue(configFile, "BDPhonetype");
            } catch (XmlPullParserException e) {
                phoneType = null;
            } catch (IOException e) {
                phoneType = null;
            }
        }
        return phoneType;
    }


}
