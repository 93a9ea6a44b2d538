/*
 * One process-wide instance feeds every request into a single daemon thread. Requests, and any
 * file work queued through getExecutor, therefore run strictly in the order they were submitted
 * and never at the same time.
 */
package com.baidu.accountsdk.impl;

import com.baidu.accountsdk.ICallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the SDK's requests and file work one after another on its worker thread.
 */
public class RequestManager {
    private static final RequestManager INSTANCE = new RequestManager();

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "BDAccountSDK");
            // A daemon thread does not keep the VM from exiting while work is still queued.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    /**
     * Handing out the same executor lets other work share the queue, and its ordering, with
     * requests.
     */
    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }

    /**
     * Sends the request; the callback gets (result code, message, data) on the worker thread.
     */
    public <T> void execute(final BaseRequest<T> request, final ICallback<T> callback) {
        EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                request.send(callback);
            }
        });
    }
}
