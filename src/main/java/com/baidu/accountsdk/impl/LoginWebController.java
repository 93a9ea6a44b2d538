/*
 * Hosts the SAPI web login or registration page inside a view controller and turns a successful
 * web login into an SDK login. The overrides supply the pieces for the base controller:
 * onCreateView inflates the layout, findContentLayout returns its container, setupWebView wires
 * the listeners, loadPage picks the page by registerMode, and goBack steps the web view back. A
 * successful web authorization reads the display name and bduss from the SAPI session and passes
 * them to AccountHistoryStore.loginWithBduss. That call's result code decides between setting the
 * activity's finish result and showing a toast. The forgot-password hook fetches a URL
 * asynchronously and opens it in WebActivity.
 */
package com.baidu.accountsdk.impl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.accountsdk.ICallback;
import com.baidu.accountsdk.WebActivity;
import com.baidu.accountsdk.controller.ViewControllerManager;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.shell.listener.AuthorizationListener;

import java.util.List;

public class LoginWebController extends BaseViewController {

    private AuthorizationListener authorizationListener;
    /**
     * When true, loadPage opens the registration page instead of the login page; the default is
     * login.
     */
    public boolean registerMode = false;

    public LoginWebController(ViewControllerManager manager) {
        super(manager);
        // Empties the fast-login feature list in place inside the configuration held by the SAPI
        // singleton, so the change stays for any later use of that configuration, not only for
        // this controller. A null list is left alone.
        List tmpFeatureList = SapiAccountManager.getInstance().getSapiConfiguration().fastLoginFeatureList;
        if (tmpFeatureList != null) {
            tmpFeatureList.clear();
        }
        init();
    }


    public LoginWebController(ViewControllerManager manager, boolean registerMode) {
        super(manager);
        // Same clearing as the one-argument constructor; registerMode is then assigned before
        // init() runs, so anything reached from init already sees the requested mode.
        List tmpFeatureList = SapiAccountManager.getInstance().getSapiConfiguration().fastLoginFeatureList;
        if (tmpFeatureList != null) {
            tmpFeatureList.clear();
        }
        this.registerMode = registerMode;
        init();
    }


    @Override
    protected View onCreateView(Activity activity) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);

        View contentView = layoutInflater.inflate(ResourceUtils.getLayoutId(activity, "bdp_view_controller_account_login_baidu_web"), null);

        return contentView;
    }


    @Override
    protected RelativeLayout findContentLayout(View controllerView) {
        // The container with id rel_view in the inflated layout; the cast assumes that view is a
        // RelativeLayout.
        return ((RelativeLayout) controllerView.findViewById(ResourceUtils.getId(getContext(), "rel_view")));
    }


    @Override
    protected void onInitView(Activity activity, View controllerView) {
        super.onInitView(activity, controllerView);

    }

    @Override
    protected void setupWebView(SapiWebView webView) {

        // Kept in a field as well as registered on the web view. Success leads to onLoginSuccess,
        // and any failure shows the same generic login error whatever its code and message.
        authorizationListener = new AuthorizationListener() {
            @Override
            public void onSuccess() {
                onLoginSuccess();
            }


            @Override
            public void onFailed(int resultcode, String msg) {
                ToastUtils.showToast(getContext(), getContext().getString(ResourceUtils.getStringId(getContext(), "bdp_error_fail_login")));
            }


            @Override
            public boolean onForgetPwd() {
                onForgetPassword();
                // Returns true once the URL lookup has started.
                return true;
            }
        };

        webView.setAuthorizationListener(authorizationListener);
        // Back requests coming from the web page get an empty callback, so they do nothing here;
        // goBack is the path that steps the web view back.
        webView.setOnBackCallback(new SapiWebView.OnBackCallback() {
            @Override
            public void onBack() {
            }
        });
        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On touch down, scroll by one pixel and back before passing the event on
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The second scrollTo restores this saved y, so the net scroll position is
                    // unchanged after the two calls.
                    int y = webView.getScrollY();
                    webView.scrollTo(webView.getScrollX(), webView.getScrollY() + 1);
                    webView.scrollTo(webView.getScrollX(), y);
                }
                // The event still goes to the web view's own touch handling, and that result
                // becomes this listener's result.
                return webView.onTouchEvent(event);
            }
        });
    }

    @Override
    protected void loadPage(SapiWebView webView) {
        if (registerMode) {
            webView.loadRegist();
        } else {
            webView.loadLogin();
        }

        // Focus is requested after the load starts so the web view can take key input.
        webView.requestFocus();
    }


    private void onForgetPassword() {
        // The loading status stays up until the callback hides it, on both outcomes.
        loadStatusShow(ResourceUtils.getStringId(getContext(), "bdp_dialog_loading"));
        AccountHistoryStore.getFindPasswordUrl(getContext(), new ICallback<String>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, String resultData) {
                loadStatusHide();
                // A non-empty URL is passed through BrowserUtils.setAdapterParam and opened in
                // WebActivity with the find-password title. Otherwise the server's message is
                // shown, or a generic could-not-get-address message when that is empty too.
                if (!TextUtils.isEmpty(resultData)) {
                    WebActivity.show(getActivity(), getContext().getString(ResourceUtils.getStringId(getContext(), "bdp_account_login_find_pass_title")), BrowserUtils.setAdapterParam(resultData));
                } else {
                    if (TextUtils.isEmpty(resultDesc)) {
                        ToastUtils.showToastResId(getContext(), ResourceUtils.getStringId(getContext(), "bdp_error_fail_get_address"));
                    } else {
                        ToastUtils.showToast(getContext(), resultDesc);
                    }
                }
            }
        });
    }


    private void onLoginSuccess() {
        // Both values must be present; with either one empty the login counts as failed and no SDK
        // login is tried.
        String displayUserName = SapiAccountManager.getInstance().getSession("displayname");
        String bduss = SapiAccountManager.getInstance().getSession("bduss");

        if (TextUtils.isEmpty(displayUserName) || TextUtils.isEmpty(bduss)) {
            ToastUtils.showToast(getContext(), getContext().getString(ResourceUtils.getStringId(getContext(), "bdp_error_fail_login")));
            return;
        }

        loadStatusShow(ResourceUtils.getStringId(getContext(), "bdp_dialog_loading_login"));
        AccountHistoryStore.loginWithBduss(getContext(), displayUserName, bduss, new ICallback() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Object resultData) {
                loadStatusHide();

                // Result code 0 is success: the activity result is set with code 0 and the login
                // message. Any other code shows resultDesc as a toast.
                if (resultCode == 0) {
                    Context context = getContext();
                    setFinishActivityCallbackResult(0, context.getString(ResourceUtils.getStringId(context, "bdp_passport_login")), null);
                    return;
                }
                ToastUtils.showToast(getContext(), resultDesc);
                return;
            }
        });
    }

    @Override
    protected void goBack(SapiWebView webView) {
        webView.back();
    }
}
