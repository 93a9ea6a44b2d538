/*
 * Shows short or long toasts from a string or a resource ID; string variants skip null or empty
 * text, and the centered variants are instance methods.
 */
package com.baidu.accountsdk.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
	public static void showToast(Context context, String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void showToastResId(Context context, int resid) {
		Toast.makeText(context, resid, Toast.LENGTH_SHORT).show();
	}
	
	public static void showLongToast(Context context, String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}
	
	public static void showLongToastResId(Context context, int resid) {
		Toast.makeText(context, resid, Toast.LENGTH_LONG).show();
	}
	
	public void showCenteredToast (Context context, String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	public void showCenteredToastResId (Context context, int resid) {
		Toast toast = Toast.makeText(context, resid, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
