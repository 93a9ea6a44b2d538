/*
 * Keeps process-wide static settings for account requests: fixed constants, plus mutable domain
 * selection and the request URL that request classes read. reset() puts back the online domain,
 * index 0 and no custom domain, then routes through resetUrl and setAccountUrl, so accountUrl
 * reads DEFAULT_URL afterwards.
 */
package com.baidu.accountsdk.impl;

import com.baidu.accountsdk.BDAccountSetting;

import java.util.Locale;

public final class AccountConfig {

    public static final boolean DEBUG = false;

    public static final String VERSION = "1.0.0";

    public static final int ENVIRONMENT = 0;

    public static final String DEFAULT_URL = "http://accounts.example/account/call";

    public static boolean sandbox = false;
    public static String customDomain;
    public static BDAccountSetting.Domain domain = BDAccountSetting.Domain.DOMAIN_ONLINE;
    public static int domainIndex = 0;

    public static final Locale LOCALE = Locale.US;

    public static String USER_ACTION_URL = "http://useraction.example/call.ashx";

    /**
     * Volatile, so a URL written by setAccountUrl on one thread is seen by requests built or sent
     * on another; the other mutable fields here are plain statics.
     */
    public static volatile String accountUrl = AccountConfig.DEFAULT_URL;

    public static String LOGIN_URL = "https://passport.example/wp/wappassword?adapter=3&skin=";
    public static String SECURITY_URL = "https://passport.example/wp/security?adapter=3&skin=";

    private AccountConfig() {
    }

    /**
     * Resets all four mutable settings; sandbox is left unchanged.
     */
    public static void reset() {
        domain = BDAccountSetting.Domain.DOMAIN_ONLINE;
        domainIndex = 0;
        customDomain = null;
        resetUrl();
    }

    public static void resetUrl() {
        setAccountUrl(DEFAULT_URL);
    }

    public static void setAccountUrl(String url) {
        accountUrl = url;
    }

}
