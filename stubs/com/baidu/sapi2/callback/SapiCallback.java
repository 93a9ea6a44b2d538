/*
 * Stand-in for the Baidu passport SDK's request callback (com.baidu.sapi2): onStart, then the result,
 * then onFinish, all on the main thread.
 */
package com.baidu.sapi2.callback;

public interface SapiCallback<R> {
    void onSuccess(R result);

    void onFailure(R result);

    void onStart();

    void onFinish();
}
