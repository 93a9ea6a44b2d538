/*
 * Hosts one SapiWebView per controller. The subclass constructor calls init, which builds the
 * view, lets the subclass configure it and then loads its first page. Later, onInitView attaches
 * the view, onBackPressed steps back through it and onDestory destroys it. A subclass touches the
 * view only through the four abstract hooks.
 */
package com.baidu.accountsdk.impl;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.accountsdk.controller.ViewController;
import com.baidu.accountsdk.controller.ViewControllerManager;
import com.baidu.sapi2.SapiWebView;

/**
 * A controller that hosts a passport page: init() makes the SapiWebView, lets the subclass set it
 * up and load its page; the view puts it into the subclass's content layout, and back goes back in
 * the page first.
 */
public abstract class BaseViewController extends ViewController {
    /**
     * Null until init runs, so every override below assumes init was called first; otherwise each
     * one throws a NullPointerException.
     */
    private SapiWebView webView;

    public BaseViewController(ViewControllerManager manager) {
        super(manager);
    }

    /** Called by the subclass constructor once its own fields are set. */
    protected void init() {
        webView = new SapiWebView(getContext());
        // Setup comes before loading so the first page already sees the subclass's settings.
        setupWebView(webView);
        loadPage(webView);
    }

    @Override
    protected void onInitView(Activity activity, View controllerView) {
        findContentLayout(controllerView).addView(webView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected boolean onBackPressed() {
        // Returning true tells the caller the back press was used up; false leaves the press for
        // the caller to handle.
        if (webView.canGoBack()) {
            goBack(webView);
            return true;
        }
        return false;
    }

    @Override
    protected void onDestory() {
        super.onDestory();
        webView.destroy();
    }

    protected abstract RelativeLayout findContentLayout(View controllerView);

    protected abstract void setupWebView(SapiWebView webView);

    protected abstract void loadPage(SapiWebView webView);

    protected abstract void goBack(SapiWebView webView);
}
