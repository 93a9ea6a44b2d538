/*
 * Opens URLs in an external browser after UrlUtils.buildUrl has checked them and filled in the
 * access token, and rewrites the adapter and banner query values of a URL.
 */
package com.baidu.accountsdk.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class BrowserUtils {

	private BrowserUtils() {
	}

	public static boolean openUrlInBrowser(Context context, String url) {
		boolean result;
		do {
			try {
				// Any exception, including one from an unusable URL, is caught and reported as
				// false.
				url = UrlUtils.buildUrl(context, url);
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// NEW_TASK lets a non-activity context start the browser.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
		} while (false);
		return result;
	}

	public static String setAdapterParam(String url) {
		if (!TextUtils.isEmpty(url)) {
			String key ="adapter=";
			if (url.indexOf(key) != -1) {
				// Example: "a?x=1&adapter=2&b=3" splits into "a?x=1&" and "2&b=3"; the value up to
				// the next & or # is dropped, giving "a?x=1&adapter=1&b=3". Every occurrence is
				// set to 1.
				String[] pieces = url.split(key, -1);
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < pieces.length; i++) {
					if (i == 0) {
						sb.append(pieces[i]);
						sb.append(key + 1);
					} else {
						// the old value goes, and a later occurrence keeps its key
						sb.append(pieces[i].replaceFirst("^[^&#]*", ""));
						if (i < pieces.length - 1) sb.append(key + 1);
					}
				}
				url = sb.toString();
			}
		}
		return url;
	}
	
	public static String setBannerParam(String url) {
		if (!TextUtils.isEmpty(url)) {
			// A URL without a query gets both values; otherwise banner is set to 1 and adapter to
			// 3, added when absent and overwritten when present.
			if (url.indexOf("?") == -1) {
				url += "?adapter=3&banner=1";
			} else {
				String key;
				if (url.indexOf("banner=") == -1) {
					url += "&banner=1";
				} else {
					key = "banner=";
					String[] pieces = url.split(key, -1);
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < pieces.length; i++) {
						if (i == 0) {
							sb.append(pieces[i]);
							sb.append(key + 1);
						} else {
							// the old value goes, and a later occurrence keeps its key
							sb.append(pieces[i].replaceFirst("^[^&#]*", ""));
							if (i < pieces.length - 1) sb.append(key + 1);
						}
					}
					url = sb.toString();
				}
				
				if (url.indexOf("adapter=") == -1) {
					url += "&adapter=3";
				} else {
					key = "adapter=";
					String[] pieces = url.split(key, -1);
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < pieces.length; i++) {
						if (i == 0) {
							sb.append(pieces[i]);
							sb.append(key + 3);
						} else {
							// the old value goes, and a later occurrence keeps its key
							sb.append(pieces[i].replaceFirst("^[^&#]*", ""));
							if (i < pieces.length - 1) sb.append(key + 3);
						}
					}
					url = sb.toString();
				}
			}
		}
		return url;
	}
	

}
