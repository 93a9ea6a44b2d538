/*
 * Runs a Callable on RequestManager's executor and reports the outcome to an optional ICallback
 * from that same worker thread.
 */
package com.baidu.accountsdk.impl;

import com.baidu.accountsdk.ICallback;

import java.util.concurrent.Callable;

public class CallbackTask<T> {
    private ICallback<T> callback;
    private Callable<T> callable;

    public CallbackTask(Callable<T> callable, ICallback<T> callback) {
        this.callable = callable;
        this.callback = callback;
    }

    /**
     * Returns at once; the callable and the callback both run later on an executor thread, so the
     * result is never ready when execute returns.
     */
    public void execute() {
        RequestManager.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                call();
            }
        });
    }

    private void call() {
        try {
            T result = callable.call();
            if (callback != null) {
                // a null result is reported as a failure
                if (result == null) {
                    // Integer.MIN_VALUE is the failure code for both a null result and a thrown
                    // exception, while 0 with "ok" marks success.
                    callback.onCallback(Integer.MIN_VALUE, null, null);
                } else {
                    callback.onCallback(0, "ok", result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // a failed call is reported as a failure too
            if (callback != null) {
                callback.onCallback(Integer.MIN_VALUE, e.getMessage(), null);
            }
        }
    }
}
