/*
 * Builds the login request that signs in again with a saved account ID and auto-login sign. The
 * shared response handling in BaseLoginRequest turns a successful reply into a stored session.
 */
package com.baidu.accountsdk.impl;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoginRequest extends BaseLoginRequest {
    private static final short requestCode = 103;

    private String userName;
    private String accountId;
    private String autoLoginSign;

    private AutoLoginRequest(Context context, String baseUrl, AccountStorage storage) {
        super(context, baseUrl, storage);
    }

    /**
     * The constructor is private, so this factory is the only way to create the request. userName
     * is not sent; it only becomes the session's login name.
     */
    public static AutoLoginRequest create(Context context, String userName, String accountId, String sign) {
        AutoLoginRequest request =
                new AutoLoginRequest(context, AccountConfig.accountUrl, AccountStorage.getInstance());
        request.setRequestType(4);
        request.setCommand(requestCode);
        request.userName = userName;
        request.accountId = accountId;
        request.autoLoginSign = sign;
        return request;
    }

    @Override
    protected JSONObject buildRequestBody(AccountStorage storage) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("AccountIDValue", accountId);
        json.put("AutoLoginSign", autoLoginSign);
        return json;
    }

    /**
     * Ignores the base result and always accepts. It sets the login name to the name given to
     * create.
     */
    @Override
    protected Pair<Boolean, String> prepareSession(SessionInfo session, JSONObject json) {
        super.prepareSession(session, json);
        Pair<Boolean, String> result = new Pair<Boolean, String>(true, null);
        session.setLoginName(userName);
        return result;
    }

    @Override
    protected boolean handleError(AccountStorage storage, int resultCode,
                        Pair<String, Object> outcome, JSONObject json) {
        // Every code except 103005 leaves storage unchanged. 103005 clears the matching sign
        // through storage. The method returns true for every code.
        switch (resultCode) {
            // the stored auto-login sign is no longer valid
            case 103005:
                storage.clearAutoLoginSign(getContext(), autoLoginSign);
                break;
        }
        return true;
    }
}
