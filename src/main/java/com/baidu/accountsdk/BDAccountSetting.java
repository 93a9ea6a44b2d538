/*
 * Holds the SDK's setting types; here, the choice of server environment.
 */
package com.baidu.accountsdk;

/**
 * Settings of the account SDK.
 */
public class BDAccountSetting {

    /** The account server's environment. */
    public enum Domain {
        DOMAIN_ONLINE, DOMAIN_DEBUG
    }
}
