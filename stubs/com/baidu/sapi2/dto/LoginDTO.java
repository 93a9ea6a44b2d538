/*
 * Stand-in for the Baidu passport SDK's login request (com.baidu.sapi2). MERGE takes the account as
 * a user name or a phone number, PHONE and USERNAME as only one of them.
 */
package com.baidu.sapi2.dto;

public class LoginDTO {
    public String account;
    public String password;
    public String captcha;
    public LoginType loginType = LoginType.MERGE;

    public enum LoginType {
        MERGE, PHONE, USERNAME
    }
}
