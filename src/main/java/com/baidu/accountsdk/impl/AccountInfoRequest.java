/*
 * Builds and interprets the account-info request with command 107 and request type 0. The response
 * path calls the base handling first; only when errorNo is 0 does it require the fields checked by
 * AccountResponse.validate and wrap the JSON in an AccountResponse. The URL is read from
 * AccountConfig.accountUrl both at construction and again in getUrl.
 */
package com.baidu.accountsdk.impl;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

public class AccountInfoRequest extends BaseRequest<AccountResponse> {

    private static final short requestCode = 107;

    private AccountInfoRequest(Context context, String url, AccountStorage storage) {
        super(context, url, storage);
    }

    public static AccountInfoRequest create(Context context) {
        AccountInfoRequest request = new AccountInfoRequest(context, AccountConfig.accountUrl, AccountStorage.getInstance());
        request.setRequestType(0);
        request.setCommand(requestCode);
        return request;
    }

    @Override
    protected boolean handleResponse(AccountStorage storage, int errorNo, Pair<String, AccountResponse> outcome, JSONObject json) {
        super.handleResponse(storage, errorNo, outcome,  json);
        if (errorNo == 0) {
            Pair<Boolean, String> pair = AccountResponse.validate(getContext(), json);
            if (pair.first == Boolean.FALSE) {
                outcome.first = missingFieldError(pair.second);
                return false;
            }

            outcome.second = new AccountResponse(json);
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
