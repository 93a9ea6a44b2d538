/*
 * Holds one saved account and converts it to and from JSON. fromSession builds an entry from a
 * fresh login, and fromJson and toJson move it through the stored history. The sign decides
 * whether the account counts as logged in; together with the uid, it decides whether the account
 * can log in again by itself. The cookie and its time are only ever set together through
 * setCookie, so a missing cookie carries Long.MIN_VALUE as its time.
 */
package com.baidu.accountsdk.impl;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One account of the account history: its name, user id, auto-login sign (empty once logged out),
 * the name typed at login, the BDUSS cookie and their times. Its JSON keys are Passport's, plus
 * bs_millis for the cookie's time.
 */
public class CacheEntry {
    private static final String KEY_BS_MILLIS = "bs_millis";

    private String account;
    private String uid;
    private String sign;
    private String loginName;
    private long time;
    private String cookie;
    /** Long.MIN_VALUE while there is no cookie. */
    private long cookieTime = Long.MIN_VALUE;

    static CacheEntry fromSession(SessionInfo session, long time) {
        CacheEntry entry = new CacheEntry();
        entry.uid = session.getUserId();
        entry.sign = session.getAutoLoginSign();
        // An empty BDUSS keeps the Long.MIN_VALUE time, so getCookieTime never shows a time for a
        // cookie that is not there.
        entry.setCookie(session.getBduss(), TextUtils.isEmpty(session.getBduss()) ? Long.MIN_VALUE : time);
        entry.loginName = session.getLoginName();
        // With no username, the typed login name stands in: a username of "" and a login name of
        // "user1" give the account "user1".
        entry.account = TextUtils.isEmpty(session.getUsername()) ? session.getLoginName() : session.getUsername();
        entry.time = time;
        return entry;
    }

    static CacheEntry fromJson(JSONObject json) {
        CacheEntry entry = new CacheEntry();
        // Missing keys give null for the name, uid and login name but "" for the sign, so an entry
        // read without a sign is simply logged out; a missing sign time reads as 0.
        entry.account = json.optString(Passport.KEY_NAME, null);
        entry.sign = json.optString(Passport.KEY_SIGN, "");
        entry.uid = json.optString(Passport.KEY_UID, null);
        entry.time = json.optLong(Passport.KEY_SIGN_MILLIS);
        entry.loginName = json.optString(Passport.KEY_LNAME, null);
        // An entry stored without bs_millis gets Long.MIN_VALUE, which matches a fresh entry with
        // no cookie.
        entry.setCookie(json.optString(Passport.KEY_BS, null), json.optLong(KEY_BS_MILLIS, Long.MIN_VALUE));
        return entry;
    }

    /** null when the entry cannot be written as JSON. */
    static JSONObject toJson(CacheEntry entry) {
        try {
            JSONObject json = new JSONObject();
            // org.json drops a key whose value is null, so null fields are left out and come back
            // through fromJson as null, or as "" for the sign.
            json.put(Passport.KEY_NAME, entry.account);
            json.put(Passport.KEY_SIGN, entry.sign);
            json.put(Passport.KEY_UID, entry.uid);
            json.put(Passport.KEY_SIGN_MILLIS, entry.time);
            json.put(Passport.KEY_LNAME, entry.loginName);
            json.put(Passport.KEY_BS, entry.cookie);
            json.put(KEY_BS_MILLIS, entry.cookieTime);
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    /** The account's name, by which the history finds and removes it. */
    public String getAccountName() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /** The account's user id, which an auto-login sends as its account id. */
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /** The auto-login sign; empty once the account logged out. */
    public String getSign() {
        return sign == null ? "" : sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /** The name typed at login, as it was typed. */
    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    /** The name typed at login, else the account's name; a phone number is masked. */
    public String getDisplayName() {
        String name = TextUtils.isEmpty(loginName) ? account : loginName;
        return PhoneUtils.isMobileNumber(name) ? PhoneUtils.maskPhoneNumber(name) : name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getCookie() {
        return cookie;
    }

    public long getCookieTime() {
        return cookieTime;
    }

    public void setCookie(String cookie, long cookieTime) {
        this.cookie = cookie;
        this.cookieTime = cookieTime;
    }

    public boolean isLoggedIn() {
        // TextUtils.isEmpty treats null and "" alike, so both a missing sign and a cleared sign
        // mean logged out.
        return !TextUtils.isEmpty(sign);
    }

    /** Can log in again by itself: it has a user id and a sign. */
    public boolean isValid() {
        return !TextUtils.isEmpty(uid) && isLoggedIn();
    }

    public boolean isSameUser(CacheEntry other) {
        // A null uid never matches, not even another null uid; other must not be null, or this
        // throws.
        return uid != null && uid.equals(other.uid);
    }
}
