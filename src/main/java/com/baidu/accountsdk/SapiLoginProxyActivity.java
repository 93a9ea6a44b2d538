/*
 * Hosts a SapiWebView that runs a login proxy page inside a full-screen transparent window, with a
 * title bar that has back and close buttons. onCreate lays out the frame, reads the title and URL
 * extras, and builds the title bar. It then starts account initialization while a loading
 * indicator shows. The web view is created, added to the content frame and told to load the proxy
 * URL only if initialization succeeds. The load is posted 50 ms later on the main thread.
 */
package com.baidu.accountsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.accountsdk.impl.AccountHistoryStore;
import com.baidu.accountsdk.impl.BaseAccountInitializer;
import com.baidu.accountsdk.impl.DeviceInfo;
import com.baidu.accountsdk.impl.KeyboardResizeFix;
import com.baidu.accountsdk.impl.LoadingController;
import com.baidu.accountsdk.impl.ResourceUtils;
import com.baidu.accountsdk.impl.ToastUtils;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.LoginResult;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.utils.SapiUtils;

/**
 * 触发登录功能的包装类
 */
@SuppressLint("NewApi")
public class SapiLoginProxyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These intent extra keys are shared by show and readIntentExtras. Either extra may be
     * missing, which leaves actionTitle or actionUrl null.
     */
    public static final String EXTRA_ACTION_TITLE = "EXTRA_ACTION_TITLE";
    public static final String EXTRA_ACTION_URL = "EXTRA_ACTION_URL";

    protected LayoutInflater inflater;
    private FrameLayout titleFrame;
    private FrameLayout contentFrame;
    /**
     * Stays null when account initialization fails, which is why goBackOrFinish checks it before
     * use.
     */
    private SapiWebView webView;
    private ImageView backButton;
    private ImageView closeButton;
    private TextView titleView;
    private LoadingController loadingController;
    private String actionTitle;
    private String actionUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(ResourceUtils.getDrawableId(getBaseContext(), "bdp_transparent"));
        setContentView(ResourceUtils.getLayoutId(getBaseContext(), "bdp_web_frame"));
        KeyboardResizeFix.assistActivity(this);
        inflater = LayoutInflater.from(this);
        titleFrame = (FrameLayout) findViewById(ResourceUtils.getId(this, "bdp_title_frame"));
        loadingController = new LoadingController(this);
        readIntentExtras();
        // The same call runs again from onConfigurationChanged. setupTitleBar inflates the same
        // layout whatever orientation value it is given.
        setupTitleBar(DeviceInfo.getScreenOrientation(getBaseContext()));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Passing 0 for both animations opens this screen with no window transition.
        overridePendingTransition(0, 0);
        startLogin();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = DeviceInfo.getScreenOrientation(getBaseContext());
        setupTitleBar(orientation);
    }

    private void readIntentExtras() {
        actionTitle = getIntent().getStringExtra(EXTRA_ACTION_TITLE);
        actionUrl = getIntent().getStringExtra(EXTRA_ACTION_URL);
    }

    private void setupTitleBar(int orientation) {
        final int titleId = ResourceUtils.getLayoutId(SapiLoginProxyActivity.this, "bdp_web_title");
        // Old views are removed first so that inflating again after a configuration change does
        // not stack a second title bar. The button and title fields must then be looked up again,
        // because the views they pointed at are gone.
        titleFrame.removeAllViews();
        titleFrame.addView(inflater.inflate(titleId, null), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        backButton = (ImageView) findViewById(ResourceUtils.getId(getBaseContext(), "bdp_btn_back"));
        closeButton = (ImageView) findViewById(ResourceUtils.getId(getBaseContext(), "bdp_iv_close"));
        titleView = (TextView) findViewById(ResourceUtils.getId(getBaseContext(), "bdp_tv_title"));
        titleView.setText(actionTitle);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    private void startLogin() {
        // The loading indicator shown before initialize is hidden on both outcomes. On failure the
        // screen stays open with only the title bar, so the user must press back or close to
        // dismiss it.
        BaseAccountInitializer initializer = new BaseAccountInitializer(this) {

            @Override
            protected void onInitFailed(Context context, int returnCode, String msg) {
                ToastUtils.showToast(context, msg);
                loadingController.hideLoading();
            }

            @Override
            protected void onInitSuccess(Context context) {
                initWebView();
                attachWebView();
                loadProxyDelayed();
                loadingController.hideLoading();
            }
        };
        // show loading
        loadingController.showLoading(null);
        AccountHistoryStore.initialize(this, initializer);
    }

    private void initWebView() {
        webView = new SapiWebView(this);
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // The progress bar fills the full width, is 2 dp high, and is placed at 0,0 through
        // AbsoluteLayout parameters.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SapiUtils.dip2px(this, 2), 0, 0));
        webView.setProgressBar(progressBar);
        webView.setOnBackCallback(new SapiWebView.OnBackCallback() {
            @Override
            public void onBack() {
                goBackOrFinish();
            }
        });
        webView.setOnFinishCallback(new SapiWebView.OnFinishCallback() {
            @Override
            public void onFinish() {
                finish();
            }
        });
    }

    private void attachWebView() {
        contentFrame = (FrameLayout) findViewById(ResourceUtils.getId(getBaseContext(), "bdp_content_frame"));
        contentFrame.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * The 50 ms post moves the load past the current main-thread message, by which time
     * attachWebView has already added the web view to the content frame.
     */
    private void loadProxyDelayed() {
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadLoginProxy(new SapiCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Only a successful login sets a result. Failure, the close button, and
                        // back with no web history all finish without one, so the caller's
                        // onActivityResult gets RESULT_CANCELED.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(final LoginResult loginResult) {
                        // The failure message is shown as a toast before the screen closes, since
                        // the caller receives no description.
                        ToastUtils.showToast(SapiLoginProxyActivity.this, loginResult.getResultMsg());
                        finish();
                    }

                    @Override
                    public void onStart() {
                        loadingController.showLoading(null);
                    }

                    @Override
                    public void onFinish() {
                        loadingController.hideLoading();
                    }
                }, actionUrl);
            }
        }, 50);
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            finish();
        } else if (v == backButton) {
            goBackOrFinish();
        }
    }

    /**
     * Both the title-bar back button and the web view's own back callback use this method. It
     * walks back through the web history first, and closes the screen only once there is nothing
     * left to go back to.
     */
    private void goBackOrFinish() {
        // webView is null when the account init failed.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * The caller must be an Activity, because the login outcome comes back to that activity's
     * onActivityResult under requestCode.
     */
    public static void show(Activity context, String actionTitle, String actionUrl, int requestCode) {
        Intent i = new Intent(context, SapiLoginProxyActivity.class);
        i.putExtra(EXTRA_ACTION_TITLE, actionTitle);
        i.putExtra(EXTRA_ACTION_URL, actionUrl);
        context.startActivityForResult(i, requestCode);

    }

}
