/*
 * Validates and masks 11-digit mobile numbers, and opens the dialer with a number filled in. Dial
 * failures are logged and reported as false instead of thrown.
 */
package com.baidu.accountsdk.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.accountsdk.utils.LogUtils;

import java.util.regex.Pattern;

public class PhoneUtils {

    /**
     * 检查手机号是否合法
     */
    public static boolean isMobileNumber(String phoneNumStr) {

        // A null value, or any length other than 11, fails before the prefix test.
        if (phoneNumStr == null || phoneNumStr.length() != 11) {
            return false;
        }

        // The accepted prefixes are 13, 14, 15, 17 and 18, so a number starting with 16 fails.
        if (!(phoneNumStr.startsWith("13") || phoneNumStr.startsWith("14")
                || phoneNumStr.startsWith("15") || phoneNumStr.startsWith("18") || phoneNumStr
                    .startsWith("17"))) {
            return false;
        }

        // With the length already fixed at 11, this check requires all 11 characters to be digits.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(phoneNumStr).matches();
    }

    /**
     * 根据传进来的字符串，返回对应的 phone number：xxx****xxxx
     */
    public static String maskPhoneNumber(String phoneNumStr) {
        StringBuilder strBuilder = new StringBuilder();
        // Indexes 3 to 6 are masked at any length, so "13812345678" becomes "138****5678". Strings
        // of three characters or fewer are returned unchanged, and null throws
        // NullPointerException.
        for (int iLoopIndex = 0; iLoopIndex < phoneNumStr.length(); iLoopIndex++) {
            char ch = phoneNumStr.charAt(iLoopIndex);
            if ((iLoopIndex >= 3) && (iLoopIndex < 7)) {
                strBuilder.append('*');
            } else {
                strBuilder.append(ch);
            }
        }
        return strBuilder.toString();
    }

    /**
     * 打开拨号界面并填入某个电话号码
     */
    public static boolean dialPhone(Context context, String phoneNumber) {
        boolean dialSuccess = true;
        try {
            // ACTION_DIAL only fills in the dialer; the user still has to place the call. NEW_TASK
            // allows a non-activity Context to start it.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (final Exception e) {
            LogUtils.print_e(PhoneUtils.class.getSimpleName(), "error occurred on calling:" +
                    phoneNumber + "." + (e == null ? "exception is null." : e.getMessage()));
            dialSuccess = false;
        }
        return dialSuccess;
    }
}
