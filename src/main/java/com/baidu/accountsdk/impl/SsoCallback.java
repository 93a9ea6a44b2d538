/*
 * Receives SsoClient's result; at most one method fires, on the main thread.
 */
package com.baidu.accountsdk.impl;

import org.json.JSONObject;

public interface SsoCallback {
    void onFailure();

    void onSuccess(JSONObject result);
}
