/*
 * Reads the app id, app key and debug flag from the application's manifest meta-data. Each getter
 * queries PackageManager with GET_META_DATA again. Any failure, including a manifest with no
 * meta-data bundle, returns the default.
 */
package com.baidu.accountsdk.impl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读取 AndroidManifest.xml 中的 meta-data 内容
 * 
 */

public class MetaDataUtils {

	private MetaDataUtils() {
	}

	private static int getMetaInt(Context context, String key, int defValue) {
		int ret = defValue;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle metaBundle = appInfo.metaData;
			// If the manifest has no meta-data, metaBundle is null and the resulting exception is
			// caught, so defValue is returned.
			ret = metaBundle.getInt(key, defValue);

		} catch (Exception e) {
		}
		return ret;
	}

	private static String getMetaString(Context context, String key) {
		String ret = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle metaBundle = appInfo.metaData;
			// The result is null when the key is absent, when it holds a non-string value, or when
			// lookup fails.
			ret = metaBundle.getString(key);
		} catch (Exception e) {
		}
		return ret;
	}

	private static boolean getMetaBoolean(Context context, String key,
			boolean defValue) {
		boolean ret = defValue;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle metaBundle = appInfo.metaData;
			ret = metaBundle.getBoolean(key, defValue);

		} catch (Exception e) {
		}
		return ret;
	}

	public static int getAppId(Context context) {
		// -1 means the app id is missing or could not be read.
		return getMetaInt(context, "BDAPPID", -1);
	}

	public static String getAppKey(Context context) {
		return getMetaString(context, "BDAPPKEY");
	}

	public static boolean isDebug(Context context) {
		return getMetaBoolean(context, "IS_DEBUG", false);
	}

}
