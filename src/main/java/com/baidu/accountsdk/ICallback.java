/*
 * Carries an operation's outcome through one method, with T typing the result.
 */
package com.baidu.accountsdk;

/**
 * The result of an SDK operation: resultCode 0 is success, resultDesc is the message, extraData the result.
 */
public interface ICallback<T> {
    void onCallback(int resultCode, String resultDesc, T extraData);
}
