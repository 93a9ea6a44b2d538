/*
 * Owns the activity's content: the constructor sets one FrameLayout as the content view, and show
 * swaps the top controller's view into it. The stack list is the back stack, with its top at the
 * end. showNext pushes a controller, destroying the old top unless it is kept; showPrevious pops
 * one; onBackPressed chains the controller, the stack and finishActivity. finishActivity runs
 * once, giving the same result intent to setResult and to a package-limited broadcast before
 * finishing.
 */
package com.baidu.accountsdk.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.baidu.accountsdk.impl.LoadingController;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the login activity's controllers one at a time, with a back stack, the loading indicator
 * and the activity's end: the login result goes to the caller and, as the broadcast
 * com.baidu.platformsdk.intent.login, to every LoginWatcher.
 */
public class ViewControllerManager {
    private static final String ACTION_LOGIN = "com.baidu.platformsdk.intent.login";
    /** The code sent when the login screen closes without a login. */
    private static final int RESULT_CLOSED = -1003;

    private final Activity activity;
    private final FrameLayout container;
    /**
     * The top is the last element; each controller on it keeps its created view until it is
     * removed and destroyed.
     */
    private final List<ViewController> stack = new ArrayList<ViewController>();
    private LoadingController loadingController;
    /**
     * Set by the first finishActivity call, so the result is set and broadcast only once, even if
     * a controller and the back key both finish.
     */
    private boolean finished;

    public ViewControllerManager(Activity activity) {
        this.activity = activity;
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    public Activity getActivity() {
        return activity;
    }

    /** Shows next; with keepCurrent the current one stays on the back stack, else it is destroyed. */
    public void showNext(ViewController next, boolean keepCurrent) {
        // Example: with stack [A, B], showNext(C, false) destroys B and leaves [A, C], so Back
        // from C returns to A.
        if (!keepCurrent && !stack.isEmpty()) {
            stack.remove(stack.size() - 1).onDestory();
        }
        stack.add(next);
        show(next);
    }

    /** Destroys the current controller and shows the one below it; false when there is none. */
    public boolean showPrevious() {
        // A single controller is the bottom screen; popping it would leave the container empty.
        if (stack.size() < 2) {
            return false;
        }
        stack.remove(stack.size() - 1).onDestory();
        show(stack.get(stack.size() - 1));
        return true;
    }

    private void show(ViewController controller) {
        // Runs while the old view still holds focus, before that view is removed from the
        // container.
        hideSoftInput();
        container.removeAllViews();
        container.addView(controller.getView(activity), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /** The back key: the current controller, then the back stack, then closing the activity. */
    public void onBackPressed() {
        // With an empty stack the controller check is skipped, and Back closes the activity.
        if (stack.isEmpty() || !stack.get(stack.size() - 1).onBackPressed()) {
            if (!showPrevious()) {
                finishActivity();
            }
        }
    }

    public void onScreenOrientationChanged() {
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).onScreenOrientationChanged();
        }
    }

    /** Closes the activity without a login. */
    public void finishActivity() {
        finishActivity(RESULT_CLOSED, null, null);
    }

    /** Closes the activity with a result: 0 after a login. */
    public void finishActivity(int resultCode, String resultDesc, Bundle extras) {
        if (finished) {
            return;
        }
        finished = true;
        hideLoading();
        Intent result = new Intent(ACTION_LOGIN);
        if (extras != null) {
            result.putExtras(extras);
        }
        result.putExtra("result_code", resultCode);
        result.putExtra("result_desc", resultDesc);
        // Only code 0 counts as RESULT_OK; -1003 and every failure code become RESULT_CANCELED,
        // with the code kept in result_code.
        activity.setResult(resultCode == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
        // A copy of the intent limited to this app's package, so only receivers in this app get
        // the broadcast, while the caller gets the result through setResult.
        activity.sendBroadcast(new Intent(result).setPackage(activity.getPackageName()));
        activity.finish();
    }

    /** Destroys every controller; the activity calls this when it is destroyed. */
    public void destroy() {
        hideLoading();
        // Destroys from the top down, the reverse of the order the controllers were shown in.
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).onDestory();
        }
        stack.clear();
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        if (imm != null && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    void showLoading(Integer textResId) {
        // Created on first use and reused for every later show and hide.
        if (loadingController == null) {
            loadingController = new LoadingController(activity);
        }
        loadingController.showLoading(textResId == null ? null : activity.getString(textResId));
    }

    void hideLoading() {
        if (loadingController != null) {
            loadingController.hideLoading();
        }
    }
}
