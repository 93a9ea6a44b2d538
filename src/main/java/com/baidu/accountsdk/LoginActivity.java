/*
 * Runs the login screen by handing every screen change to a ViewControllerManager. onCreate shows
 * an AutoLoginController with its loading view and runs the init handshake. On success it asks the
 * account history for the saved account, then logs in with it or falls back to auto login. Back
 * presses, orientation changes and destruction go to the manager. Activity results go to one
 * listener that a controller can register, because activities it launches report back only to this
 * activity.
 */
package com.baidu.accountsdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.baidu.accountsdk.controller.ViewControllerManager;
import com.baidu.accountsdk.impl.AccountHistoryStore;
import com.baidu.accountsdk.impl.AutoLoginController;
import com.baidu.accountsdk.impl.BaseAccountInitializer;
import com.baidu.accountsdk.impl.CacheEntry;

/**
 * The SDK's login screen, the activity a host app opens to log in. It initialises the account store,
 * tries the saved account, else a single sign-on from another app, and then shows the login form. When it closes
 * the result goes to its caller and to the login broadcast (0 after a login, -1003 when closed).
 */
public class LoginActivity extends LoginWatchActivity {
    private ViewControllerManager viewControllerManager;
    private OnActivityResultListener onActivityResultListener;

    public interface OnActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager makes its own FrameLayout the content view, so it must be built after
        // super.onCreate and before any controller is shown.
        viewControllerManager = new ViewControllerManager(this);
        final AutoLoginController autoLogin = new AutoLoginController(viewControllerManager);
        // false: there is no screen below, so an unhandled Back here falls through the manager's
        // chain and closes the activity with -1003.
        viewControllerManager.showNext(autoLogin, false);
        autoLogin.showNowLoading();
        // The logins below need the account store's session. If the init fails, the next page
        // initialises again (needInitialize).
        AccountHistoryStore.initialize(this, new BaseAccountInitializer(this) {
            @Override
            protected void onInitSuccess(Context context) {
                startAutoLogin(autoLogin);
            }

            @Override
            protected void onInitFailed(Context context, int resultCode, String resultDesc) {
                if (!isFinishing()) {
                    // Init failed: auto login starts with true, while a successful init with no
                    // saved account passes false; that flag is the only difference between the two
                    // fallbacks.
                    autoLogin.startAutoLogin(true);
                }
            }
        });
    }

    /** The saved account that can log in again by itself, else single sign-on. */
    private void startAutoLogin(final AutoLoginController autoLogin) {
        AccountHistoryStore.getCurrentAccount(this, new ICallback<CacheEntry>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, CacheEntry entry) {
                // The history read is asynchronous, so the activity may have closed in the
                // meantime; starting a login then would act on a finishing screen.
                if (isFinishing()) {
                    return;
                }
                if (resultCode == 0) {
                    // resultCode 0 means getCurrentAccount found an entry, so that account logs in
                    // again directly.
                    autoLogin.startAccountLogin(entry, false);
                } else {
                    autoLogin.startAutoLogin(false);
                }
            }
        });
    }

    public void setOnActivityResultListener(OnActivityResultListener listener) {
        // Only one listener is held: a later call replaces the earlier one, and null stops the
        // forwarding.
        onActivityResultListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (onActivityResultListener != null) {
            onActivityResultListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called; the manager closes the activity only when neither
        // the current screen nor the back stack takes the key.
        viewControllerManager.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        viewControllerManager.onScreenOrientationChanged();
    }

    @Override
    protected void onDestroy() {
        // Controllers are destroyed and the loading view hidden before the activity's own
        // teardown.
        viewControllerManager.destroy();
        super.onDestroy();
    }

    @Override
    protected ViewControllerManager getViewControllerManager() {
        return viewControllerManager;
    }
}
