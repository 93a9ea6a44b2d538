/*
 * Forms the base of one login screen whose view is built lazily. The manager calls getView when it
 * shows the controller; the first call creates the view, initialises it and runs the orientation
 * hook, and later calls return the same view. All navigation, finish and loading helpers delegate
 * to the ViewControllerManager given at construction, so a controller never touches the container
 * itself.
 */
package com.baidu.accountsdk.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * One screen of the login activity. The ViewControllerManager creates its view when it is first
 * shown, keeps it while it is on the back stack and calls onDestory when it leaves for good.
 */
public abstract class ViewController {
    private final ViewControllerManager viewControllerManager;
    private View view;

    public ViewController(ViewControllerManager viewControllerManager) {
        this.viewControllerManager = viewControllerManager;
    }

    protected abstract View onCreateView(Activity activity);

    protected abstract void onInitView(Activity activity, View view);

    protected void onDestory() {
    }

    /** Called after the view is created and on every configuration change. */
    protected void onScreenOrientationChanged() {
    }

    /** The back key: true when the controller handled it itself. */
    protected boolean onBackPressed() {
        return false;
    }

    /**
     * Package-private, so only the manager builds views. Because the view is cached, onInitView
     * runs once per controller, and a screen popped back to keeps what was typed in it.
     */
    View getView(Activity activity) {
        if (view == null) {
            view = onCreateView(activity);
            onInitView(activity, view);
            onScreenOrientationChanged();
        }
        return view;
    }

    public Context getContext() {
        return viewControllerManager.getActivity();
    }

    public Activity getActivity() {
        return viewControllerManager.getActivity();
    }

    public ViewControllerManager getViewControllerManager() {
        return viewControllerManager;
    }

    /**
     * Closes with -1003 through the manager; once the activity is finishing, any further finish
     * request is ignored.
     */
    public void finishActivityFromController() {
        viewControllerManager.finishActivity();
    }

    public void setFinishActivityCallbackResult(int resultCode, String resultDesc, Bundle extras) {
        viewControllerManager.finishActivity(resultCode, resultDesc, extras);
    }

    /**
     * Keeps the current screen on the back stack, so Back returns to it.
     */
    public void showNextFromController(ViewController next, Bundle extras) {
        viewControllerManager.showNext(next, true);
    }

    /**
     * The current screen is destroyed, so Back skips past it to the one below.
     */
    public void showNextWithoutStackFromController(ViewController next, Bundle extras) {
        viewControllerManager.showNext(next, false);
    }

    /**
     * Returns false when this is the bottom screen, and then nothing changes.
     */
    public boolean showPrevious(Bundle extras) {
        return viewControllerManager.showPrevious();
    }

    /** Shows the loading indicator with the given string resource, or the default text for null. */
    public void loadStatusShow(Integer textResId) {
        viewControllerManager.showLoading(textResId);
    }

    public void loadStatusHide() {
        viewControllerManager.hideLoading();
    }
}
