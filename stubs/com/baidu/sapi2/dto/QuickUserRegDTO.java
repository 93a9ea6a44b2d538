/*
 * Stand-in for the Baidu passport SDK's quick registration request (com.baidu.sapi2).
 */
package com.baidu.sapi2.dto;

public class QuickUserRegDTO {
    public String username;
    public String password;
    public String captcha;
}
