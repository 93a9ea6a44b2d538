/*
 * Wraps a response's JSON and checks that it carries the two required string fields.
 */
package com.baidu.accountsdk.impl;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AccountResponse {

    public static final String PASSWORD_KEY = "GetPassword_UserBaidu";
    public static final String PHONE_KEY = "BaiduServicePhone";

    private JSONObject json;

    public AccountResponse(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }

    public String getValue(String key) {
        return JsonUtils.getString(json, key);
    }

    /**
     * Checks keys in list order and stops at the first one whose value is absent or empty. If both
     * are missing it returns (FALSE, PASSWORD_KEY); if both are present it returns (TRUE, null).
     * The context argument is not read.
     */
    public static Pair<Boolean, String> validate(Context context, JSONObject json) {
        List<String> keys = new ArrayList<String>(6);
        keys.add(PASSWORD_KEY);
        keys.add(PHONE_KEY);

        Pair<Boolean, String> pair;
        for (int i = 0; i < keys.size(); ++i) {
            String key = keys.get(i);
            if (TextUtils.isEmpty(JsonUtils.getString(json, key))) {
                pair = new Pair<Boolean, String>(Boolean.FALSE, key);
                return pair;
            }
        }

        pair = new Pair<Boolean, String>(Boolean.TRUE, null);
        return pair;
    }

}
