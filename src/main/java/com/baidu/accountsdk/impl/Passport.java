/*
 * Holds one logged-in account: its name, sign time, a flag, a display name, a cookie with its own
 * timestamp, and a Token carrying uid and sign. fromJson builds one from a JSON record keyed by
 * the KEY_ constants. toCacheEntry copies it into a CacheEntry for storage, but only when the
 * token has type TYPE_NORMAL.
 */
package com.baidu.accountsdk.impl;

import android.text.TextUtils;

import org.json.JSONObject;

public class Passport {
	public static final int TYPE_NORMAL = 0;

	static final String KEY_NAME = "name";
	static final String KEY_SIGN = "sign";
	static final String KEY_UID = "uid";
    static final String KEY_SIGN_MILLIS = "sign_millis";
	private static final String KEY_FLAG = "g";
	static final String KEY_LNAME = "lname";
	static final String KEY_BS = "bs";

	private String account;
	private long time;
	private boolean flagged;
	private String displayName;
	private Token token;
    private String cookie;
    /**
     * Long.MIN_VALUE marks a cookie without a time; fromJson sets it whenever the bs value is
     * empty.
     */
    private long cookieTime = Long.MIN_VALUE;

	public Token getToken() {
		return token;
	}

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie, long millSec) {
        this.cookie = cookie;
        this.cookieTime = millSec;
    }

    public long getCookieTime() {
        return cookieTime;
    }

	public boolean hasAccount() {
		return !TextUtils.isEmpty(account);
	}

	public boolean hasSign() {
		// False when there is no token or its sign is empty.
		return token != null && !TextUtils.isEmpty(token.getSign());
	}


	public void setToken(Token token) {
		this.token = token;
	}


	/**
	 * Compares tokens only; throws NullPointerException if this passport has no token or other is
	 * null.
	 */
	public boolean isSameUser(Passport other) {
		return token.isSameUser(other.getToken());
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	@Override
	public String toString() {
		return "Passport {" + "account:" + account + ", " + token + ", at:" + time + "}";
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public static Passport fromJson(JSONObject jsonObject) {
		Passport passport = new Passport();
		passport.setAccount(jsonObject.optString(KEY_NAME, ""));
		// optLong yields 0 when sign_millis is missing.
		passport.setTime(jsonObject.optLong(KEY_SIGN_MILLIS));
		passport.setFlagged(jsonObject.optBoolean(KEY_FLAG, false));
		// The display name stays null when lname is absent, whereas account falls back to an empty
		// string.
		passport.setDisplayName(jsonObject.optString(KEY_LNAME, null));
        String cookie = jsonObject.optString(KEY_BS, "");

        // The cookie time is copied from the sign time. For example, bs "x" with sign_millis 1000
        // gives cookie time 1000, while an empty bs gets Long.MIN_VALUE.
        if (TextUtils.isEmpty(cookie)) {
            passport.setCookie(cookie, Long.MIN_VALUE);
        } else {
            passport.setCookie(cookie, passport.getTime());
        }

		// The new token keeps the default type 0 (TYPE_NORMAL), so toCacheEntry will build an
		// entry for a parsed passport.
		Token token = new Token();
		passport.setToken(token);
		// optString without a fallback gives an empty string for a missing sign or uid, so hasSign
		// is then false.
		token.setSign(jsonObject.optString(KEY_SIGN));
		token.setUid(jsonObject.optString(KEY_UID));
		return passport;
	}

	/**
	 * Returns null when there is no token or its type is not TYPE_NORMAL, so callers must check
	 * for null. The flagged value is not copied into the entry.
	 */
	public CacheEntry toCacheEntry() {
        CacheEntry entry = null;
		if (token != null && token.getType() == TYPE_NORMAL) {
			entry = new CacheEntry();
            entry.setSign(token.getSign());
            entry.setCookie(cookie, cookieTime);
            entry.setLoginName(displayName);
			entry.setTime(time);
			entry.setUid(token.getUid());
			entry.setAccount(account);
        }
		return entry;
	}
}
