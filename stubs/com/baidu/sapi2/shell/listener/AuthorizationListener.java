/*
 * Stand-in for the Baidu passport SDK's web login listener (com.baidu.sapi2): what SapiWebView's
 * login and registration pages report.
 */
package com.baidu.sapi2.shell.listener;

public interface AuthorizationListener {
    void onSuccess();

    void onFailed(int resultCode, String resultMsg);

    /** The page's forget-password link; true when the listener handles it. */
    boolean onForgetPwd();
}
