/*
 * Runs an account auto-login screen that has two entry paths. startAutoLogin runs a single-sign-on
 * lookup through a ParallelLoader and, on success, logs in with the returned JSON.
 * startAccountLogin logs in with a cached entry's uid and sign. Both paths pass the login result
 * through a DelayedCallback, which keeps the loading text up for at least one second and then
 * either finishes the activity on result code 0 or moves to the next page with a toast. The
 * loader, the pending login request and the delayed posts on the shared Handler are all held in
 * fields so that onDestory can cancel them.
 */
package com.baidu.accountsdk.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.accountsdk.ICallback;
import com.baidu.accountsdk.controller.ViewController;
import com.baidu.accountsdk.controller.ViewControllerManager;

import org.json.JSONObject;

public class AutoLoginController extends ViewController {
    /**
     * Set only by startAutoLogin and cancelled in releaseResources.
     */
    private ParallelLoader loginHelper;
    /**
     * Holds the latest login request. Each login call, and showAutoLogin, replaces it, and
     * releaseResources cancels only the one held here.
     */
    private PendingRequest pendingRequest;
    /**
     * The no-argument Handler is bound to the Looper of the thread that builds this controller,
     * and DelayedCallback posts its delayed results on it.
     */
    private final Handler handler = new Handler();

    private LinearLayout accountLayout;
    private TextView loginTypeText;
    private TextView accountText;
    private TextView loadingText;

    public AutoLoginController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    @Override
    protected View onCreateView(Activity activity) {
        View controllerView = LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutId(activity, "bdp_view_controller_account_login_auto"), null);
        accountLayout = controllerView.findViewById(ResourceUtils.getId(activity, "lin_account"));
        loginTypeText = controllerView.findViewById(ResourceUtils.getId(activity, "txt_login_type"));
        accountText = controllerView.findViewById(ResourceUtils.getId(activity, "txt_account"));
        loadingText = controllerView.findViewById(ResourceUtils.getId(activity, "txt_now_logining"));
        return controllerView;
    }

    @Override
    protected void onInitView(Activity activity, View controllerView) {
    }

    /**
     * INVISIBLE hides the account row but keeps its space, so the loading text does not move.
     */
    public void showNowLoading() {
        accountLayout.setVisibility(View.INVISIBLE);
        loadingText.setText(ResourceUtils.getStringId(getContext(), "bdp_account_autologin_now_loading"));
    }

    private void showLogining() {
        accountLayout.setVisibility(View.VISIBLE);
        loadingText.setText(ResourceUtils.getStringId(getContext(), "bdp_account_autologin_now_logining"));
    }

    /**
     * Starts no request itself. An empty or null account leaves the account row's visibility
     * unchanged, and the given request is stored so that destroying the controller cancels it.
     */
    public void showAutoLogin(int type, String account, PendingRequest pendingRequest) {
        if (!TextUtils.isEmpty(account)) {
            accountLayout.setVisibility(View.VISIBLE);
            accountText.setText(account);
        }
        loadingText.setText(ResourceUtils.getStringId(getContext(), "bdp_account_autologin_now_logining"));

        this.pendingRequest = pendingRequest;
    }

    /**
     * 显示sso登录的样式：显示标题和loading文案，隐藏账号
     *
     */
    private void showSsoLogin() {
        // getStringId gives a resource id here, and setText resolves it.
        final int textId = ResourceUtils.getStringId(getContext(), "bdp_sso_login_title");
        accountLayout.setVisibility(View.VISIBLE);
        loginTypeText.setVisibility(View.VISIBLE);
        loginTypeText.setText(textId);
        // GONE, unlike INVISIBLE, removes the account text from the layout, so the SSO title takes
        // its place.
        accountText.setVisibility(View.GONE);
        loadingText.setText(ResourceUtils.getStringId(getContext(), "bdp_sso_login_loading"));
    }

    /**
     * needInitialize only decides which page gotoNextPage opens if the login fails.
     */
    public void startAutoLogin(final boolean needInitialize) {
        DelayedCallback callback = new DelayedCallback() {

            @Override
            protected void onResult(int resultCode, String msg, Object data) {
                if (resultCode == 0) {
                    setFinishActivityCallbackResult(resultCode, msg, null);
                } else {
                    gotoNextPage(needInitialize);
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtils.showToastResId(getContext(), ResourceUtils.getStringId(getContext(), "bdp_sso_login_fail"));
                    } else {
                        ToastUtils.showToast(getContext(), msg);
                    }
                }
            }
        };

        // Shows the SSO title and loading text before the loader starts, so they are visible while
        // the lookup runs.
        showSsoLogin();
        loginHelper = ParallelLoader.create(getContext());

        loginHelper.setCallback(new SsoCallback() {

            @Override
            public void onSuccess(JSONObject result) {
                // Switches to the logging-in text once the SSO lookup has returned an account.
                loadingText.setText(ResourceUtils.getStringId(getContext(), "bdp_account_autologin_now_logining"));
                // The one-second minimum is measured from when the callback was built at the start
                // of this method, so time spent in the SSO lookup counts toward it.
                pendingRequest = AccountHistoryStore.loginWithJson(getContext(), result, new ICallback<Object>() {
                    @Override
                    public void onCallback(int resultCode, String msg, Object data) {
                        callback.callbackAfterMinDelay(resultCode, msg, data);
                    }
                });
            }

            @Override
            public void onFailure() {
                // An SSO failure skips the delay and the toast and goes straight to the next page.
                gotoNextPage(needInitialize);
            }
        });

        loginHelper.start();
    }

    /**
     * info must be non-null. Its name is shown, and its uid and sign are passed to the login with
     * a null second argument.
     */
    public void startAccountLogin(CacheEntry info, final boolean needInitialize) {

        DelayedCallback callback = new DelayedCallback() {

            @Override
            protected void onResult(int resultCode, String msg, Object data) {
                if (resultCode == 0) {
                    setFinishActivityCallbackResult(resultCode, msg, null);
                } else {
                    gotoNextPage(needInitialize);
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtils.showToastResId(getContext(), ResourceUtils.getStringId(getContext(), "bdp_account_autologin_fail"));
                    } else {
                        ToastUtils.showToast(getContext(), msg);
                    }
                }
            }
        };

        showLogining();
        accountText.setText(info.getAccountName());
        loginTypeText.setText(ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_baidu"));

        pendingRequest = AccountHistoryStore.loginWithCredentials(getContext(), null, info.getUid(), info.getSign(), new ICallback<Object>() {
            @Override
            public void onCallback(int resultCode, String msg, Object data) {
                callback.callbackAfterMinDelay(resultCode, msg, data);
            }
        });
    }

    /**
     * 回调结果前保证loading至少显示MIN_DELAY毫秒
     */
    abstract class DelayedCallback {
        /**
         * Captured when the instance is built, which is at the start of startAutoLogin or
         * startAccountLogin.
         */
        private long startTime = SystemClock.elapsedRealtime();

        /**
         * 最少显示时间
         */
        static private final long MIN_DELAY = 1000;

        public void callbackAfterMinDelay(final int resultCode, final String msg, final Object data) {
            long duration = SystemClock.elapsedRealtime() - startTime;
            // Example: a result after 300 ms gives waitTime 700, so onResult is posted 700 ms
            // later. A result after 1500 ms gives -500, so onResult runs at once on the calling
            // thread.
            long waitTime = MIN_DELAY - duration;
            if (waitTime > 0) {
                // The controller's Handler is bound to the Looper of the thread that built it, so
                // posting brings the result back to that thread; releaseResources drops it.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        onResult(resultCode, msg, data);
                    }
                }, waitTime);
            } else {
                onResult(resultCode, msg, data);
            }
        }

        protected abstract void onResult(int resultCode, String msg, Object data);
    }

    /**
     * With needInitialize, AccountHistoryStore.initialize runs first: success opens
     * LoginWebController, and failure shows a toast and finishes with the error code. Without it,
     * LoginViewController opens directly.
     */
    final void gotoNextPage(boolean needInitialize) {
        if (needInitialize) {
            BaseAccountInitializer initializer = new BaseAccountInitializer(getContext()) {
                @Override
                protected void onInitFailed(Context context, int errorCode, String errorMsg) {
                    ToastUtils.showToast(context, errorMsg);
                    setFinishActivityCallbackResult(errorCode, errorMsg, null);
                }

                @Override
                protected void onInitSuccess(Context context) {
                    showNextWithoutStackFromController(new LoginWebController(getViewControllerManager()), null);
                }
            };
            AccountHistoryStore.initialize(getContext(), initializer);
        } else {
            showNextWithoutStackFromController(new LoginViewController(getViewControllerManager()), null);
        }
    }

    @Override
    protected void onDestory() {
        super.onDestory();
        // Runs after the base teardown so that no login result or delayed post reaches this
        // controller afterwards.
        releaseResources();
    }

    private void releaseResources() {
        // A null token removes every pending post, so a delayed onResult never runs after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        if (loginHelper != null) {
            // Both fields are cleared after cancelling, so calling releaseResources again does
            // nothing.
            loginHelper.cancel();
            loginHelper = null;
        }
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
    }
}
