/*
 * Wraps callbacks so that a single cancel call silences every callback guarded by this request.
 */
package com.baidu.accountsdk.impl;

import com.baidu.accountsdk.ICallback;

/**
 * A request on its way; once cancelled, its callback is not called.
 */
public class PendingRequest {
    /**
     * volatile so that a cancel made on one thread is seen by the thread that delivers the
     * callback.
     */
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    <T> ICallback<T> guard(final ICallback<T> callback) {
        return new ICallback<T>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, T extraData) {
                // A null callback yields a wrapper that does nothing.
                if (!cancelled && callback != null) {
                    callback.onCallback(resultCode, resultDesc, extraData);
                }
            }
        };
    }
}
