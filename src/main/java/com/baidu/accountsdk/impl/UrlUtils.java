/*
 * Checks a URL's scheme and replaces the access-token placeholder with the current login token
 * before a URL is opened.
 */
package com.baidu.accountsdk.impl;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.accountsdk.BDAccountSDK;

public class UrlUtils {

	private UrlUtils() {
	}
	
	public static final String ACCESSTOKEN_PLACE_HOLDER = "ACCESSTOKEN_PLACEHOLDER";

	public static final String buildUrl(Context context, String url) {
		String result = null;
		do {
			if (!isValidUrl(url)) {
				break;
			}

			try {
				// A missing token becomes an empty string; if fetching it throws, the URL is
				// returned unchanged.
				if (url.indexOf(ACCESSTOKEN_PLACE_HOLDER) != -1) {
					String accessToken = BDAccountSDK.getInstance().getLoginAccessToken(context);
					url = url.replace(ACCESSTOKEN_PLACE_HOLDER, accessToken == null ? "" : accessToken);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			result = url;
		} while (false);

		return result;
	}

	public static boolean isValidUrl(String url) {
		boolean valid = false;
		do {
			if (TextUtils.isEmpty(url)) {
				break;
			}

			// Without a colon there is no scheme and the URL is rejected.
			int pos = url.indexOf(":");
			if (pos == -1) {
				break;
			}

			// 取出 scheme 并去掉非法字符，拒绝 javascript
			String scheme = url.substring(0, pos);
			// Characters outside the class are removed before the comparison, so a scheme like
			// "Java\tScript" still becomes "javascript" and is rejected.
			String temp = scheme
					.toLowerCase(AccountConfig.LOCALE)
					.replaceAll("[^a-z0-9/+/-/.]", "")
					.trim();

			valid = !temp.equalsIgnoreCase("javascript");
		} while (false);
		return valid;
	}

}
