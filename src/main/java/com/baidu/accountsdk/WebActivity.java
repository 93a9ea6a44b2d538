/*
 * Shows a URL in a full-screen WebViewContainer under a title bar with back and close buttons.
 * Because it extends LoginWatchActivity, it also closes when a login result broadcast arrives.
 * onCreate reads the extras, builds the title bar, gives the container the current orientation,
 * attaches it, and loads the page 50 ms later on the main thread. A configuration change rebuilds
 * the title bar and passes the new orientation to the container.
 */
package com.baidu.accountsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.accountsdk.controller.ViewControllerManager;
import com.baidu.accountsdk.impl.DeviceInfo;
import com.baidu.accountsdk.impl.KeyboardResizeFix;
import com.baidu.accountsdk.impl.ResourceUtils;
import com.baidu.accountsdk.impl.UrlUtils;
import com.baidu.accountsdk.impl.WebViewContainer;
import com.baidu.accountsdk.utils.LogUtils;

@SuppressLint("NewApi")
public class WebActivity extends LoginWatchActivity implements View.OnClickListener {
	private static final String TAG = "WebActivity";
	private static final String KEY_TITLE = "TITLE";
	private static final String KEY_URL = "URL";
	protected LayoutInflater inflater;
	private FrameLayout titleFrame;
	private FrameLayout contentFrame;
	private WebViewContainer webView;
	private ImageView backButton;
	private ImageView closeButton;
	private TextView titleView;
	/**
	 * These empty defaults are kept when an extra is missing or empty, so the title text and URL
	 * are never null.
	 */
	private String title = "";
	private String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(ResourceUtils.getDrawableId(getBaseContext(), "bdp_transparent"));
		setContentView(ResourceUtils.getLayoutId(getBaseContext(), "bdp_web_frame"));
		KeyboardResizeFix.assistActivity(this);
		inflater = LayoutInflater.from(this);
		titleFrame = (FrameLayout) findViewById(ResourceUtils.getId(this, "bdp_title_frame"));
		webView = new WebViewContainer(WebActivity.this);
		readIntentExtras();
		int orientation = DeviceInfo.getScreenOrientation(getBaseContext());
		setupTitleBar(orientation);
		webView.onOrientationChanged(orientation);
		attachWebView();
		loadUrlDelayed();
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		overridePendingTransition(0, 0);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int orientation = DeviceInfo.getScreenOrientation(getBaseContext());
		setupTitleBar(orientation);
		webView.onOrientationChanged(orientation);
	}

	private void readIntentExtras() {
		final String mTitle = getIntent().getStringExtra(KEY_TITLE);
		if (!TextUtils.isEmpty(mTitle)) {
			this.title = mTitle;
		}
		final String mUrl = getIntent().getStringExtra(KEY_URL);
		if (!TextUtils.isEmpty(mUrl)) {
			this.url = mUrl;
		}
		LogUtils.print_i(TAG, "mTitle :" + title + " ,mUrl :" + url);
	}

	private void setupTitleBar(int orientation) {
		final int titleId = ResourceUtils.getLayoutId(WebActivity.this, "bdp_web_title");
		titleFrame.removeAllViews();
		titleFrame.addView(inflater.inflate(titleId, null), new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		backButton = (ImageView) findViewById(ResourceUtils.getId(getBaseContext(), "bdp_btn_back"));
		closeButton = (ImageView) findViewById(ResourceUtils.getId(getBaseContext(), "bdp_iv_close"));
		titleView = (TextView) findViewById(ResourceUtils.getId(getBaseContext(), "bdp_tv_title"));
		titleView.setText(title);

		backButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}

	private void attachWebView() {
		contentFrame = (FrameLayout) findViewById(ResourceUtils.getId(getBaseContext(), "bdp_content_frame"));
		contentFrame.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	private void loadUrlDelayed() {
		Handler handler = new Handler(getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				LogUtils.print_i(TAG, "load url :" + url);
				// A URL that came through show has already passed through buildUrl once, and this
				// call passes it through a second time.
				webView.loadPage(UrlUtils.buildUrl(WebActivity.this, url));
			}
		}, 50);

	}

	@Override
	public void onClick(View v) {
		if (v == closeButton) {
			finish();
		} else if (v == backButton) {
			// When handleBack returns false, the container had no page to go back to, so the
			// screen closes.
			if (!webView.handleBack()) {
				finish();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isFinishing()) {
			// By this point super.onPause has already released the login watcher, because the
			// activity is finishing. The container is released only here, and onDestroy does not
			// release it.
			webView.release();
		}
	}

	public static void show(Context context, final String title, final String url) {
		Intent i = new Intent(context, WebActivity.class);
		if (title != null) {
			i.putExtra(KEY_TITLE, title);
		}
		if (url != null) {
			i.putExtra(KEY_URL, UrlUtils.buildUrl(context, url));
		}
		// A new task is needed because context may not be an Activity, and starting an activity
		// from such a context without this flag fails.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	/**
	 * Returning null means a login broadcast with code 0 or -1003 closes this screen with a plain
	 * finish().
	 */
	@Override
	public ViewControllerManager getViewControllerManager() {
		return null;
	}

}
