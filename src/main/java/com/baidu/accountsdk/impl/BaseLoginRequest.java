/*
 * Handles responses for all login requests. A zero result code must carry an auto-login sign,
 * access token, expiry time and user ID. The other profile fields are copied into a new
 * SessionInfo exactly as returned. Subclasses supply the request body, and may override
 * prepareSession to add their own values and handleError for non-zero codes. Unless
 * setSaveSession(false) was called, the session is saved to AccountStorage and made current before
 * setResult stores it in the outcome.
 */
package com.baidu.accountsdk.impl;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

class BaseLoginRequest extends BaseRequest<Object> {
    private boolean saveSession = true;

    protected BaseLoginRequest(Context context, String baseUrl, AccountStorage storage) {
        super(context, baseUrl, storage);
    }

    /**
     * Final, so every login request validates the same way; the base handler runs first for any
     * code. Returns false when a required field is missing, with outcome.first set to what
     * missingFieldError returns.
     */
    @Override
    protected final boolean handleResponse(AccountStorage storage, int resultCode,
            Pair<String, Object> outcome, JSONObject json) {
        super.handleResponse(storage, resultCode, outcome, json);
        if (resultCode != 0) {
            return handleError(storage, resultCode, outcome, json);
        }

        // The fields are checked in this order, so a reply missing both the sign and the token
        // reports only the sign.
        String autoLoginSign = JsonUtils.getString(json, "AutoLoginSign");
        if (TextUtils.isEmpty(autoLoginSign)) {
            outcome.first = missingFieldError("AutoLoginSign");
            return false;
        }

        String accessToken = JsonUtils.getString(json, "Baidu_AccessToken");
        if (TextUtils.isEmpty(accessToken)) {
            outcome.first = missingFieldError("Baidu_AccessToken");
            return false;
        }

        String expireTime = JsonUtils.getString(json, "Baidu_AccessToken_ExpireTime");
        if (TextUtils.isEmpty(expireTime)) {
            outcome.first = missingFieldError("Baidu_AccessToken_ExpireTime");
            return false;
        }

        String userId = JsonUtils.getString(json, "userid");
        if (TextUtils.isEmpty(userId)) {
            outcome.first = missingFieldError("userid");
            return false;
        }

        // These profile fields are not checked; whatever JsonUtils.getString returns is stored as
        // it is.
        String userName = JsonUtils.getString(json, "username");
        String realName = JsonUtils.getString(json, "realname");
        String portrait = JsonUtils.getString(json, "portrait");
        String userDetail = JsonUtils.getString(json, "userdetail");
        String birthday = JsonUtils.getString(json, "birthday");
        String marriage = JsonUtils.getString(json, "marriage");
        String sex = JsonUtils.getString(json, "sex");
        String blood = JsonUtils.getString(json, "blood");
        String figure = JsonUtils.getString(json, "figure");
        String constellation = JsonUtils.getString(json, "constellation");
        String education = JsonUtils.getString(json, "education");
        String trade = JsonUtils.getString(json, "trade");
        String job = JsonUtils.getString(json, "job");
        String Ueda = JsonUtils.getString(json, "Ueda");

        SessionInfo session = new SessionInfo();
        // Runs before any server field is set on the session. If the subclass rejects the session,
        // its message becomes outcome.first.
        Pair<Boolean, String> prepared = prepareSession(session, json);
        if (!prepared.first) {
            outcome.first = prepared.second;
            return false;
        }
        session.setAutoLoginSign(autoLoginSign);
        session.setAccessToken(accessToken);
        session.setExpireTime(expireTime);
        session.setUserId(userId);
        session.setUsername(userName);
        session.setRealname(realName);
        session.setPortrait(portrait);
        session.setUserdetail(userDetail);
        session.setBirthday(birthday);
        session.setMarriage(marriage);
        session.setSex(sex);
        session.setBlood(blood);
        session.setFigure(figure);
        session.setConstellation(constellation);
        session.setEducation(education);
        session.setTrade(trade);
        session.setJob(job);
        session.setUeda(Ueda);

        // Saving comes before setResult, so storage is already updated when a caller reads the
        // outcome.
        if (saveSession) {
            saveSession(storage, session);
            storage.setCurrentSession(getContext(), session);
        }
        setResult(storage, resultCode, outcome, session, json);
        return true;
    }

    public void setSaveSession(boolean saveSession) {
        this.saveSession = saveSession;
    }

    protected Pair<Boolean, String> prepareSession(SessionInfo session, JSONObject json) {
        return null;
    }

    /**
     * Hook for non-zero result codes; its return value becomes the return value of handleResponse.
     */
    protected boolean handleError(AccountStorage storage, int resultCode,
            Pair<String, Object> outcome, JSONObject json) {
        return true;
    }

    /**
     * Hook that fills in a successful outcome. By default first is "ok" and second is the session.
     */
    protected void setResult(AccountStorage storage, int resultCode,
            Pair<String, Object> outcome, Object data, JSONObject json) {
        outcome.first = "ok";
        outcome.second = data;
    }

    private void saveSession(AccountStorage storage, SessionInfo session) {
        storage.saveSession(getContext(), session);
    }

    @Override
    protected String getUrl() {
        if (!TextUtils.isEmpty(AccountConfig.accountUrl)) {
            return AccountConfig.accountUrl;
        }
        return super.getUrl();
    }
}
