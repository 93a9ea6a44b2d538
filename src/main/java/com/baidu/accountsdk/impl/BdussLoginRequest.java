/*
 * Builds a login request whose body is only a BDUSS value. On success, the session built by
 * BaseLoginRequest also gets the account as its login name and the same BDUSS.
 */
package com.baidu.accountsdk.impl;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class BdussLoginRequest extends BaseLoginRequest {
    private static final short requestCode = 102;

    private String bduss;
    private String userName;

    private BdussLoginRequest(Context context, String baseUrl, AccountStorage storage) {
        super(context, baseUrl, storage);
    }

    /**
     * account is never sent; it only becomes the session's login name.
     */
    public static BdussLoginRequest create(Context context, String account, String bduss) {
        BdussLoginRequest request =
                new BdussLoginRequest(context, AccountConfig.accountUrl, AccountStorage.getInstance());
        request.setRequestType(4);
        request.setCommand(requestCode);
        request.bduss = bduss;
        request.userName = account;
        return request;
    }

    @Override
    protected JSONObject buildRequestBody(AccountStorage storage) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("BDUSS", bduss);
        return json;
    }

    /**
     * Always accepts. Both values come from create, not from the response.
     */
    @Override
    protected Pair<Boolean, String> prepareSession(SessionInfo session, JSONObject json) {
        super.prepareSession(session, json);
        Pair<Boolean, String> result = new Pair<Boolean, String>(true, null);
        session.setLoginName(userName);
        session.setBduss(bduss);
        return result;
    }
}
