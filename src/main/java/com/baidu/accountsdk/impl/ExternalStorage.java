/*
 * Reports whether external storage is mounted and gives its root path; getRootPath does not check
 * the mount state, so callers check isMounted first.
 */
package com.baidu.accountsdk.impl;

import android.os.Environment;

/**
 * The shared external storage (SD card).
 */
public class ExternalStorage {

    public static boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }
}
