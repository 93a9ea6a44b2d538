/*
 * Package-manager helpers for this and other apps. They check whether a package is installed, read
 * this app's version name and code, and start another app's launcher activity. They can also pass
 * a package name to an external app-search client through an action intent. Lookup failures become
 * false, an empty string or a silent return instead of an exception.
 */
package com.baidu.accountsdk.impl;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;

/**
 * 应用模块Package相关工具类
 * 
 * 
 */
public class PackageUtils {

	private PackageUtils() {
	}

	/**
	 * 查询当前系统中是否存在该包
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		final PackageManager pm = context.getPackageManager();
		try {
			// Any exception, including NameNotFoundException, is read as "not installed".
			pm.getPackageInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static String getVersionName(Context context) {
		final PackageManager pm = context.getPackageManager();
		String versionName = "";
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			// The result is "" only when lookup fails. A manifest without versionName can still
			// give null.
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	public static String getVersionCode(Context context) {
		final PackageManager pm = context.getPackageManager();
		String versionCode = "";
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			// The int code is turned into decimal text, for example 42 becomes "42".
			versionCode = String.valueOf(pi.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	/**
	 * 启动应用
	 */
	public static void launchApp(Activity activity, String mPackageName) {
		PackageManager pm = activity.getPackageManager();
		final PackageInfo pi;
		try {
			// An unknown package prints the stack trace and returns without starting anything.
			pi = pm.getPackageInfo(mPackageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}

		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Limiting the MAIN/LAUNCHER query to this package means only its own launcher activities
		// are matched.
		resolveIntent.setPackage(pi.packageName);
		List<ResolveInfo> apps = activity.getPackageManager()
				.queryIntentActivities(resolveIntent, 0);

		// Only the first match is used. A package with no launcher activity starts nothing, and no
		// error is reported.
		ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
		if (ri != null) {
			String packageName = ri.activityInfo.packageName;
			String className = ri.activityInfo.name;

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// NEW_TASK starts the target app in its own task, not in the caller's.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			ComponentName cn = new ComponentName(packageName, className);

			intent.setComponent(cn);
			activity.startActivity(intent);
		}
	}

	/**
	 * 通过应用搜索客户端处理指定的应用包
	 */
	public static boolean startAppSearchInvoke(Activity activity,
			String pkgName) {
		if (activity != null && !TextUtils.isEmpty(pkgName)
				&& isPackageInstalled(activity, "com.baidu.appsearch")) {
			Intent intent = new Intent(
					"com.baidu.appsearch.extinvoker.LAUNCH");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				// This flag is added only on API 12 and above.
				intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			}
			// The caller's package goes in "id" and the target in "pkg". "backop" and "func" are
			// fixed values read by the receiving client.
			intent.putExtra("id", activity.getPackageName());
			intent.putExtra("backop", "0");
			intent.putExtra("func", "10");
			intent.putExtra("pkg", pkgName);
			try {
				// Any start failure, such as no activity handling the action, returns false.
				activity.startActivity(intent);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

}
