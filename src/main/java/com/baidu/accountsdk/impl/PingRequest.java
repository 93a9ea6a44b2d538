/*
 * Builds the keep-alive request with command 15 on the shared AccountStorage. Its reply handler
 * sets the result to ok on code 0; for any other code it keeps whatever base handling wrote, and
 * it returns true in every case.
 */
package com.baidu.accountsdk.impl;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 保活请求
 */
public class PingRequest extends BaseRequest<Void> {

    private static final short requestCode = 15;

    private PingRequest(Context context, String url, AccountStorage storage) {
        super(context, url, storage);
    }

    public static PingRequest create(Context context) {
        PingRequest request = new PingRequest(context, AccountConfig.accountUrl, AccountStorage.getInstance());
        request.setRequestType(0);
        request.setCommand(requestCode);
        return request;
    }

    @Override
    protected boolean handleResponse(AccountStorage storage, int code, Pair<String, Void> result, JSONObject response) {
        super.handleResponse(storage, code, result, response);

        if (code == 0) {
            result.first = "ok";
        }

        return true;
    }

    @Override
    protected String getUrl() {
        // Reads the shared account URL on each call and falls back to the base class URL when that
        // value is empty.
        return !TextUtils.isEmpty(AccountConfig.accountUrl) ? AccountConfig.accountUrl : super.getUrl();
    }
}
