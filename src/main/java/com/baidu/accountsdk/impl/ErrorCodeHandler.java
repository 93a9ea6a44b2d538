/*
 * Turns numeric error codes into user-facing messages from a JSON table keyed by the code as a
 * string. getErrorMessage tries three sources in order: the table saved under bdp_error, then the
 * default table from loadDefaultJson, then the bdp_request_net_error string resource. refresh
 * queues a VersionCheckTask through post. When the given version differs from the stored cev, that
 * task sends an ErrorDescRequest; on success it saves the table first and stores the version only
 * after that save succeeds. Reads and writes of the saved table share the class lock.
 */
package com.baidu.accountsdk.impl;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.accountsdk.ICallback;

import org.json.JSONObject;

class ErrorCodeHandler extends BaseErrorHandler {

    private static final String ERROR_KEY = "bdp_error";

    /**
     * An exact key wins: code 1002 looks up "1002". If that is empty, the "Default" entry is used,
     * and null means neither exists.
     */
    private static String getErrorDesc(JSONObject object, int errorCode) {
        String msg = object.optString(String.valueOf(errorCode));
        if (TextUtils.isEmpty(msg)) {
            msg = object.optString("Default", null);
        }
        return msg;
    }

    /**
     * A stored value that doesn't parse as an int, including null, counts as version 0.
     */
    protected int getStoredVersion(Context context) {
        String code = PreferenceStore.getCev(context);
        int store = 0;
        try {
            store = Integer.parseInt(code);
        } catch (Exception e) {
        }
        return store;
    }

    protected void storeVersion(Context context, String version) {
        PreferenceStore.setCev(context, version);
    }

    /**
     * Always returns a non-null pair that carries the caller's errorCode, even when both tables
     * lack it.
     */
    public Pair<Integer, String> getErrorMessage(Context context, int errorCode) {
        // try to get error response from cache
        Pair<Integer, String> response = getLocalError(context, errorCode);
        if (response == null) {
            response = getDefaultError(context, errorCode);
            if (response == null) {
                String msg = context.getString(ResourceUtils.getStringId(context, "bdp_request_net_error"));
                response = new Pair<Integer, String>(errorCode, msg);
            }
        }
        return response;
    }

    private static Pair<Integer, String> getLocalError(Context context, int errorCode) {
        JSONObject object = readLocalDesc(context);
        if (object != null) {
            String msg = getErrorDesc(object, errorCode);
            if (!TextUtils.isEmpty(msg)) {
                return new Pair<Integer, String>(errorCode, msg);
            }
        }
        return null;
    }

    private static Pair<Integer, String> getDefaultError(Context context, int errorCode) {
        JSONObject object = readDefaultDesc(context);
        if (object != null) {
            String msg = getErrorDesc(object, errorCode);
            if (!TextUtils.isEmpty(msg)) {
                return new Pair<Integer, String>(errorCode, msg);
            }
        }
        return null;
    }

    void refresh(Context context, String version) {
        VersionCheckTask task = new VersionCheckTask(context, version);
        post(task);
    }

    class VersionCheckTask implements Runnable {

        private String version;
        private Context context;

        VersionCheckTask(Context context, String version) {
            this.version = version;
            this.context = context;
        }

        @Override
        public void run() {
            // Compares as strings. Stored 2 against version "3" fetches, and stored 3 against "3"
            // does not. Version "03" against stored 3 fetches, because "3" and "03" differ; with
            // nothing stored, version "0" never fetches.
            if (!version.equals(String.valueOf(getStoredVersion(context)))) {
                fetchDesc();
            }
        }

        private void fetchDesc() {
            ErrorDescRequest request = ErrorDescRequest.create(context);
            ICallback callback = new ICallback() {
                @Override
                public void onCallback(int code, String msg, Object extra) {
                    onResult(code, msg, (JSONObject)extra);
                }

                public void onResult(int code, String msg, JSONObject json) {
                    // A failure code or null JSON leaves both the saved table and the stored
                    // version unchanged, so the next refresh with the same version tries again.
                    if ((code == 0) && json != null) {
                        if (saveErrorDesc(context, json)) {
                            // current content is valid, so update cev
                            storeVersion(context, version);
                        }
                    }
                }
            };
            RequestManager.getInstance().execute(request, callback);
        }
    }

    /**
     * Static synchronized methods lock the class, so a save and readLocalDesc never overlap;
     * readDefaultDesc takes no lock.
     */
    private static synchronized boolean saveErrorDesc(Context context, JSONObject object) {
        return saveJson(context, object, ERROR_KEY);
    }

    private static synchronized JSONObject readLocalDesc(Context context) {
        return loadJson(context, ERROR_KEY);
    }

    private static JSONObject readDefaultDesc(Context context) {
        return loadDefaultJson(context, ERROR_KEY, false);
    }

}
