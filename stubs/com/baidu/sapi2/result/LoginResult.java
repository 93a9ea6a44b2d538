/*
 * Stand-in for the Baidu passport SDK's login result (com.baidu.sapi2); action is the page to open
 * when the login needs the user's confirmation.
 */
package com.baidu.sapi2.result;

public class LoginResult extends SapiResult {
    public Action action;

    public static class Action {
        public String actionTitle;
        public String actionUrl;
    }
}
