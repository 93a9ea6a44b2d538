/*
 * Plain holder for the app id, key and tpl; the key is stored through setAppKey and read back
 * through getAppSignKey, one field under two names.
 */
package com.baidu.accountsdk.impl;

/**
 * The passport SDK's product line as the account server hands it over at init (SdkConfig.sdk_baidu).
 */
public class SdkConfig {
    private String appId;
    private String appKey;
    private String tpl;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /** The "appkey" the server sent, which signs the passport SDK's requests. */
    public String getAppSignKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getTpl() {
        return tpl;
    }

    public void setTpl(String tpl) {
        this.tpl = tpl;
    }
}
