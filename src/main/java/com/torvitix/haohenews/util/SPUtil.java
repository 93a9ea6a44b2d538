/*
 * Reads and writes single values in one private preferences file named config. Every call looks
 * that file up again through the given Context, so callers pass any Context and keep no handle.
 */
package com.torvitix.haohenews.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in SharedPreferences.
 */
public class SPUtil {

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // Gives null for a key that was never saved.
        return sp(context).getString(key, null);
    }

    public static void saveString(Context context, String key, String value) {
        // apply writes to disk in the background, but later reads in this process see the new
        // value at once.
        sp(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void saveInt(Context context, String key, int value) {
        // Like saveString, this returns before the disk write; getInt then gives the value, not
        // defValue.
        sp(context).edit().putInt(key, value).apply();
    }
}
