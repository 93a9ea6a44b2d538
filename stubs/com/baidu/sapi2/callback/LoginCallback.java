/*
 * Stand-in for the Baidu passport SDK's login callback (com.baidu.sapi2): the answers a password
 * login can get besides success and failure.
 */
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.LoginResult;

public interface LoginCallback extends SapiCallback<LoginResult> {
    void onCaptchaRequired(LoginResult result);

    void onProxyActionRequired(LoginResult result);

    void onLoginTypeConflict(LoginResult result);
}
