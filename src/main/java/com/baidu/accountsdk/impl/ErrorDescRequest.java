/*
 * Requests the server's error-description table with command 14 and request type 0. On errorNo 0
 * the response must contain an ErrorDescList object. That sub-object becomes outcome.second with
 * the message "ok"; if it is missing, a missing-field message is set and false is returned. getUrl
 * re-reads AccountConfig.accountUrl at call time and falls back to the base URL when it is empty.
 */
package com.baidu.accountsdk.impl;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

public class ErrorDescRequest extends BaseRequest<JSONObject> {

    private static final short requestCode = 14;

    private ErrorDescRequest(Context context, String url, AccountStorage storage) {
        super(context, url, storage);
    }

    public static ErrorDescRequest create(Context context) {
        ErrorDescRequest request = new ErrorDescRequest(context, AccountConfig.accountUrl, AccountStorage.getInstance());
        request.setRequestType(0);
        request.setCommand(requestCode);
        return request;
    }

    @Override
    protected boolean handleResponse(AccountStorage storage, int errorNo, Pair<String, JSONObject> outcome, JSONObject json) {
        super.handleResponse(storage, errorNo, outcome,  json);
        if (errorNo == 0) {
            // optJSONObject returns null both when the key is absent and when its value is not an
            // object, such as an array, so both cases are reported as a missing field.
            JSONObject errJson = json.optJSONObject("ErrorDescList");
            if (errJson == null) {
                outcome.first = missingFieldError("ErrorDescList");
                return false;
            }

            // Only the nested list is handed on, not the whole response; that object is the table
            // ErrorCodeHandler saves and searches by code.
            outcome.first = "ok";
            outcome.second = errJson;
        }
        return true;
    }

    @Override
    protected String getUrl() {
        if (!TextUtils.isEmpty(AccountConfig.accountUrl)) {
            return AccountConfig.accountUrl;
        }
        return super.getUrl();
    }

}
