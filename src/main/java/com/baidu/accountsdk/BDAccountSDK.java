/*
 * Hands the host app one shared instance for reading the current login's access token. The token
 * comes from SessionManager's current session.
 */
package com.baidu.accountsdk;

import android.content.Context;

import com.baidu.accountsdk.impl.SessionInfo;
import com.baidu.accountsdk.impl.SessionManager;

/**
 * The account SDK's entry for a host app.
 */
public class BDAccountSDK {
    private static final BDAccountSDK INSTANCE = new BDAccountSDK();

    private BDAccountSDK() {
    }

    public static BDAccountSDK getInstance() {
        return INSTANCE;
    }

    /**
     * The access token of the account logged in now, or null when none is.
     */
    public String getLoginAccessToken(Context context) {
        // The context is not used; the session comes from the shared SessionManager, so any
        // context gives the same answer.
        SessionInfo session = SessionManager.getInstance().getCurrentSession();
        return session == null ? null : session.getAccessToken();
    }
}
