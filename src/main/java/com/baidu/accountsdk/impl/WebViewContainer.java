/*
 * Wraps one WebView that fills the frame. The host loads pages through loadPage, routes back
 * presses through handleBack and calls release when done, after which the container must not be
 * used.
 */
package com.baidu.accountsdk.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * The web page of WebActivity: a WebView that keeps its links inside, filling this frame.
 */
public class WebViewContainer extends FrameLayout {
    private final WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    public WebViewContainer(Context context) {
        super(context);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes links open inside this view instead of being handed to a
        // browser app.
        webView.setWebViewClient(new WebViewClient());
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Takes DeviceInfo's orientation; the page is laid out again for the new width. */
    public void onOrientationChanged(int orientation) {
        webView.requestLayout();
    }

    public void loadPage(String url) {
        webView.loadUrl(url);
    }

    /** Goes back in the page's history; false when there is nothing to go back to. */
    public boolean handleBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void release() {
        // The WebView is detached before it is destroyed, so the view tree never holds a destroyed
        // WebView.
        removeView(webView);
        webView.destroy();
    }
}
