/*
 * Keeps one lazily made ProgressDialog per activity and reuses it across showLoading and
 * hideLoading calls.
 */
package com.baidu.accountsdk.impl;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The SDK's loading indicator: a modal progress dialog over the given activity.
 */
public class LoadingController {
    private final Activity activity;
    private ProgressDialog dialog;

    public LoadingController(Activity activity) {
        this.activity = activity;
    }

    /** Shows the message, or the default loading text for null; a shown dialog takes the new text. */
    public void showLoading(String message) {
        if (message == null) {
            // The string is looked up by name; if the host app lacks it, the id is 0 and getString
            // throws.
            message = activity.getString(ResourceUtils.getStringId(activity, "bdp_dialog_loading"));
        }
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            // Not cancelable, so the back key cannot close it; only hideLoading does.
            dialog.setCancelable(false);
        }
        dialog.setMessage(message);
        // Showing the dialog is skipped for a finishing activity, whose window is going away.
        if (!dialog.isShowing() && !activity.isFinishing()) {
            dialog.show();
        }
    }

    public void hideLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
