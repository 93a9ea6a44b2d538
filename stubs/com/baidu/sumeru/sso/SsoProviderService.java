/*
 * Stand-in for the SSO service of a Baidu app that provides single sign-on (the search box, app
 * search, Tieba): it holds the account signed in to that app and answers getInfo with its JSON, or
 * with an error_code when no account is signed in. A run or a test binds it in place of the app.
 */
package com.baidu.sumeru.sso;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.baidu.sumeru.sso.aidl.BaiduSSOInfo;
import com.baidu.sumeru.sso.aidl.BaiduSSOInfoListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SsoProviderService extends Service {
    private static JSONObject account;

    private final List<BaiduSSOInfoListener> listeners = new ArrayList<BaiduSSOInfoListener>();

    /** Signs the provider app in with the account's info; null signs it out. */
    public static synchronized void setAccount(JSONObject info) {
        account = info;
    }

    private static synchronized String answer() {
        return account != null ? account.toString() : "{\"error_code\":1,\"error_msg\":\"not logged in\"}";
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new BaiduSSOInfo.Stub() {
            @Override
            public void registerCallback(BaiduSSOInfoListener listener) {
                listeners.add(listener);
            }

            @Override
            public void unregisterCallback(BaiduSSOInfoListener listener) {
                listeners.remove(listener);
            }

            @Override
            public void getInfo(String infoType) throws RemoteException {
                for (BaiduSSOInfoListener listener : new ArrayList<BaiduSSOInfoListener>(listeners)) {
                    listener.onResult(answer());
                }
            }
        };
    }
}
