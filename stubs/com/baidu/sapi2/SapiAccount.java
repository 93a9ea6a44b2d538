/*
 * Stand-in for the Baidu passport SDK's session (com.baidu.sapi2): the signed-in account.
 */
package com.baidu.sapi2;

public class SapiAccount {
    public String uid;
    public String username;
    public String displayname;
    public String bduss;
}
