/*
 * Stores SDK values in the private SharedPreferences file "bdp_pref". These are a pkm string
 * passed through SecureStringCodec, an Account Lab switch, two version-code strings and a last
 * alarm time. Every setter writes with commit(), which blocks until the write finishes, so a
 * following getter sees the new value. Getters return fixed defaults when a key has never been
 * written.
 */
package com.baidu.accountsdk.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PreferenceStore {

	private static final String PREF_NAME = "bdp_pref";

	// 存储 pkm（编码后保存）
	private static final String KEY_PKM = "pkm";
	// 存储 Account Lab 的开关值
	private static final String KEY_AL = "al";
	// 存储 client version code
	private static final String KEY_CEV = "cev";
	// 存储 build version code
	private static final String KEY_BCV = "bcv";
	/** 上次Alarm执行的时间 */
	private static final String KEY_LARM = "larm";

	/**
	 * 获取存储的 PKM
	 */
	public static String getPkm(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		String pkm = pref.getString(KEY_PKM, null);
		// A missing or empty stored value returns null without calling decode.
		pkm = TextUtils.isEmpty(pkm) ? null : SecureStringCodec.decode(pkm);
		return pkm;
	}

	/**
	 * 存储 PKM
	 */
	public static void setPkm(Context context, String pkm) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// The value is encoded before storage, so getPkm must decode it; the raw preference never
		// holds the plain pkm.
		editor.putString(KEY_PKM, SecureStringCodec.encodeToString(pkm));
		editor.commit();
	}

	/**
	 * 是否开启 Account Lab
	 * 
	 * @param context
	 * @return 是否开启
	 */
	public static boolean isAlEnabled(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		// The default is true, so Account Lab stays on until false is stored.
		boolean store = pref.getBoolean(KEY_AL, true);
		return store;
	}

	/**
	 * 开关 Account Lab
	 * 
	 * @param context
	 * @param enabled
	 */
	public static void setAlEnabled(Context context, Boolean enabled) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// The Boolean is auto-unboxed, so a null argument throws NullPointerException before
		// anything is written.
		editor.putBoolean(KEY_AL, enabled);
		editor.commit();
	}

	/**
	 * 获取存储的 client version code
	 */
	public static String getCev(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		// "0" is returned when nothing is stored. The value is kept as text, not as a number.
		String cev = pref.getString(KEY_CEV, "0");
		return cev;
	}

	/**
	 * 存储 new client version code
	 */
	public static void setCev(Context context, String cev) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_CEV, cev);
		editor.commit();
	}

	/**
	 * 获取存储的 build version code
	 */
	public static String getBcv(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		// Like getCev, this returns "0" when no build version code has been stored.
		String bcv = pref.getString(KEY_BCV, "0");
		return bcv;
	}

	/**
	 * 设置最近的Alarm执行时间
	 * 
	 * @param context
	 * @param lastAlarm
	 *            Alarm执行时间
	 */
	public static void setLastAlarm(Context context, long lastAlarm) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(KEY_LARM, lastAlarm);
		editor.commit();
	}

	public static long getLastAlarm(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		// 0 means no alarm time has been recorded yet.
		long lastAlarm = pref.getLong(KEY_LARM, 0);
		return lastAlarm;
	}

	/**
	 * 存储 new build version code
	 */
	public static void setBcv(Context context, String bcv) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_BCV, bcv);
		editor.commit();
	}

}
