/*
 * Sends the given access token as a request to the account URL. It extends BaseRequest directly,
 * so no login session is built or saved. A zero result code only sets the outcome message to "ok".
 */
package com.baidu.accountsdk.impl;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutRequest extends BaseRequest<Void> {
    private static final short requestCode = 106;

    private String accessToken;

    private LogoutRequest(Context context, String baseUrl, AccountStorage storage) {
        super(context, baseUrl, storage);
    }

    public static LogoutRequest create(Context context, String accessToken) {
        LogoutRequest request =
                new LogoutRequest(context, AccountConfig.accountUrl, AccountStorage.getInstance());
        request.setRequestType(4);
        request.setCommand(requestCode);
        request.accessToken = accessToken;
        return request;
    }

    @Override
    protected JSONObject buildRequestBody(AccountStorage storage) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("Baidu_AccessToken", accessToken);
        return json;
    }

    /**
     * Returns true for every code. For a non-zero code, outcome.first stays as the base handler
     * left it.
     */
    @Override
    protected boolean handleResponse(AccountStorage storage, int resultCode,
                                     Pair<String, Void> outcome, JSONObject json) {
        super.handleResponse(storage, resultCode, outcome, json);
        if (resultCode == 0) {
            outcome.first = "ok";
        }
        return true;
    }

    /**
     * Uses the configured account URL, and falls back to the base URL only when that one is null
     * or empty.
     */
    @Override
    protected String getUrl() {
        if (!TextUtils.isEmpty(AccountConfig.accountUrl)) {
            return AccountConfig.accountUrl;
        }
        return super.getUrl();
    }
}
