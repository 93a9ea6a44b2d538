/*
 * Sends a body built by the caller unchanged, and treats the reply as a login. A successful reply
 * must therefore still carry every field that BaseLoginRequest requires.
 */
package com.baidu.accountsdk.impl;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class RawRequest extends BaseLoginRequest {
    private static final short requestCode = 104;

    private JSONObject payload;

    private RawRequest(Context context, String baseUrl, AccountStorage storage) {
        super(context, baseUrl, storage);
    }

    public static RawRequest create(Context context, JSONObject payload) {
        RawRequest request = new RawRequest(context, AccountConfig.accountUrl, AccountStorage.getInstance());
        request.setRequestType(4);
        request.setCommand(requestCode);
        request.payload = payload;
        return request;
    }

    /**
     * The caller's payload is returned as it is, without copying or validation.
     */
    @Override
    protected JSONObject buildRequestBody(AccountStorage storage) throws JSONException {
        return payload;
    }

    /**
     * Adds nothing to the session; it only lets the base handler go on.
     */
    @Override
    protected Pair<Boolean, String> prepareSession(SessionInfo session, JSONObject json) {
        super.prepareSession(session, json);
        return new Pair<Boolean, String>(true, null);
    }
}
