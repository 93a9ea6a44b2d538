/*
 * Lets subclasses hook into the init handshake by overriding the three optional steps and
 * implementing the two outcomes; the optional steps do nothing by default.
 */
package com.baidu.accountsdk.impl;

import android.content.Context;

/**
 * What runs around the init handshake (AccountHistoryStore.initialize), all on the main thread:
 * onStart, then onInit (or onReinit when the handshake had to be retried), then onInitSuccess; or
 * onStart, then onInitFailed.
 */
public abstract class BaseInitializer {

    /**
     * The context is not kept; each hook receives one as an argument.
     */
    public BaseInitializer(Context context) {
    }

    protected void onStart() {
    }

    protected void onInit(Context context) {
    }

    protected void onReinit(Context context) {
    }

    protected abstract void onInitSuccess(Context context);

    protected abstract void onInitFailed(Context context, int resultCode, String resultDesc);
}
