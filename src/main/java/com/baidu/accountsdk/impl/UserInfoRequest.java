/*
 * Fetches the current user's profile with the current session's access token and returns it as a
 * BDAccountUser. On success it also copies the profile fields into SessionManager's current
 * session, without writing them to AccountStorage. userid is the only required field. Non-zero
 * result codes return true, with the outcome as the base handler left it.
 */
package com.baidu.accountsdk.impl;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.accountsdk.BDAccountUser;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoRequest extends BaseRequest<BDAccountUser> {
    private static final short requestCode = 105;

    protected UserInfoRequest(Context context, String baseUrl, AccountStorage storage) {
        super(context, baseUrl, storage);
    }

    public static UserInfoRequest create(Context context) {
        UserInfoRequest request =
                new UserInfoRequest(context, AccountConfig.accountUrl, AccountStorage.getInstance());
        request.setRequestType(4);
        request.setCommand(requestCode);
        return request;
    }

    @Override
    protected JSONObject buildRequestBody(AccountStorage storage) throws JSONException {
        JSONObject json = new JSONObject();
        // With no current session, the body is an empty object and the token key is left out.
        SessionInfo session = SessionManager.getInstance().getCurrentSession();
        if (session != null) {
            json.put("Baidu_AccessToken", session.getAccessToken());
        }
        return json;
    }

    @Override
    protected boolean handleResponse(AccountStorage storage, int resultCode,
            Pair<String, BDAccountUser> outcome, JSONObject json) {
        super.handleResponse(storage, resultCode, outcome, json);
        // A non-zero code keeps the outcome set by the base handler and still returns true.
        if (resultCode != 0) {
            return true;
        }

        // Only userid is checked. If it is missing, outcome.first comes from missingFieldError and
        // outcome.second is left unset.
        String userId = JsonUtils.getString(json, "userid");
        if (TextUtils.isEmpty(userId)) {
            outcome.first = missingFieldError("userid");
            return false;
        }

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

        // Only the profile fields from the reply are set here; no token or expiry is set.
        BDAccountUser userInfo = new BDAccountUser();
        userInfo.setUserid(userId);
        userInfo.setUsername(userName);
        userInfo.setRealname(realName);
        userInfo.setPortrait(portrait);
        userInfo.setUserdetail(userDetail);
        userInfo.setBirthday(birthday);
        userInfo.setMarriage(marriage);
        userInfo.setSex(sex);
        userInfo.setBlood(blood);
        userInfo.setFigure(figure);
        userInfo.setConstellation(constellation);
        userInfo.setEducation(education);
        userInfo.setTrade(trade);
        userInfo.setJob(job);

        // Runs before the outcome is set, so the session already holds the new values when a
        // caller sees "ok".
        syncSession(userInfo);
        outcome.first = "ok";
        outcome.second = userInfo;
        return true;
    }

    /**
     * Overwrites every profile field and the user ID on the session, even with null or empty
     * values from the reply. Tokens, ueda, login name and BDUSS are kept.
     */
    private void syncSession(BDAccountUser userInfo) {
        SessionInfo session = SessionManager.getInstance().getCurrentSession();
        if (session != null) {
            session.setUserId(userInfo.getUserid());
            session.setUsername(userInfo.getUsername());
            session.setRealname(userInfo.getRealname());
            session.setPortrait(userInfo.getPortrait());
            session.setUserdetail(userInfo.getUserdetail());
            session.setBirthday(userInfo.getBirthday());
            session.setMarriage(userInfo.getMarriage());
            session.setSex(userInfo.getSex());
            session.setBlood(userInfo.getBlood());
            session.setFigure(userInfo.getFigure());
            session.setConstellation(userInfo.getConstellation());
            session.setEducation(userInfo.getEducation());
            session.setTrade(userInfo.getTrade());
            session.setJob(userInfo.getJob());
        }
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
