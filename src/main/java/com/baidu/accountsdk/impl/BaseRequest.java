/*
 * Lets subclasses set the request type and command, build the body in buildRequestBody and parse
 * the answer in handleResponse; send ties these together on the calling thread. It loads storage,
 * builds the envelope, posts it over HTTP, decrypts a string Content, lets handleResponse fill the
 * Pair, and reports code, message and value to the callback. Any exception becomes ERROR_NETWORK
 * with that code's stored message, and a false from handleResponse becomes ERROR_DATA.
 */
package com.baidu.accountsdk.impl;

import android.content.Context;

import com.baidu.accountsdk.ICallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One command to the account server. It is posted as the JSON {RequestType, Command, SessionId (while
 * there is a session), Content}; the answer is {ResultCode, Content}. Content is a JSON object, or for
 * request type 4 the Base64 of the object encrypted with the session key (CryptoUtil). An answer's
 * Content in text form is decrypted with getKey().
 */
public abstract class BaseRequest<T> {
    /** No usable answer came from the server. */
    static final int ERROR_NETWORK = -1;
    /** The answer lacks a field or holds a bad one. */
    static final int ERROR_DATA = -2;

    /**
     * Used for both connecting and reading, so one request can wait about 30 seconds before it
     * fails.
     */
    private static final int TIMEOUT_MS = 15000;

    private final Context context;
    private final String url;
    private final AccountStorage storage;
    /**
     * Defaults to 0, so a subclass that never sets it sends plain JSON.
     */
    private int requestType;
    private short command;

    protected BaseRequest(Context context, String url, AccountStorage storage) {
        this.context = context;
        this.url = url;
        this.storage = storage;
    }

    /** 0: the content goes as JSON; 4: it goes encrypted with the session key. */
    protected void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    protected void setCommand(short command) {
        this.command = command;
    }

    protected Context getContext() {
        return context;
    }

    protected String getUrl() {
        return url;
    }

    /** The session key, or null without a session. */
    protected byte[] getKey() {
        CryptoSession session = storage.getSession();
        return session == null ? null : session.getKey();
    }

    protected JSONObject buildRequestBody(AccountStorage storage) throws JSONException {
        return new JSONObject();
    }

    /**
     * Reads the answer into outcome; a non-zero code gets its message here. Returns false when the
     * answer is unusable, and outcome.first then says why.
     */
    protected boolean handleResponse(AccountStorage storage, int resultCode, Pair<String, T> outcome, JSONObject json) {
        // A server error keeps its code but takes its message from the stored error descriptions;
        // the pair's value stays null here for overrides to fill.
        if (resultCode != 0) {
            outcome.first = storage.errors.getErrorMessage(context, resultCode).second;
        }
        return true;
    }

    protected String missingFieldError(String field) {
        return "返回数据缺少 " + field;
    }

    protected String invalidField(String field) {
        return "返回数据无效: " + field;
    }

    void send(ICallback<T> callback) {
        Pair<String, T> outcome = new Pair<String, T>(null, null);
        int code;
        try {
            // Loads before the session is read, so the SessionId and key come from the saved
            // preferences, not from an unsaved in-memory session.
            storage.load(context);
            JSONObject request = new JSONObject();
            request.put("RequestType", requestType);
            request.put("Command", command);
            CryptoSession session = storage.getSession();
            if (session != null) {
                request.put("SessionId", new String(session.getSessionId(), "utf-8"));
            }
            JSONObject body = buildRequestBody(storage);
            // Type 4 encrypts the body's UTF-8 text with the session key and encodes the bytes;
            // any other type embeds the object as it is.
            request.put("Content", requestType == 4
                    ? Encoder.encode(CryptoUtil.encrypt(getKey(), body.toString().getBytes("utf-8"))) : body);
            JSONObject response = post(request);
            code = response.getInt("ResultCode");
            Object content = response.opt("Content");
            // A string Content is always decrypted, whatever request type was sent; an object
            // Content is used directly.
            if (content instanceof String) {
                content = new JSONObject(new String(CryptoUtil.decrypt(getKey(), Encoder.decode((String) content)), "utf-8"));
            }
            // A missing or non-object Content becomes an empty object, so handleResponse always
            // gets a JSONObject. If it returns false, even a server code of 0 is reported as -2,
            // with whatever message it set.
            if (!handleResponse(storage, code, outcome, content instanceof JSONObject ? (JSONObject) content : new JSONObject())) {
                code = ERROR_DATA;
            }
        } catch (Exception e) {
            // JSON, crypto and I/O errors all land here, so a failed decryption is also reported
            // as -1.
            e.printStackTrace();
            code = ERROR_NETWORK;
            outcome.first = storage.errors.getErrorMessage(context, code).second;
        }
        // Runs on the thread that called send; callers that need the main thread wrap the callback
        // themselves.
        if (callback != null) {
            callback.onCallback(code, outcome.first, outcome.second);
        }
    }

    private JSONObject post(JSONObject request) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(getUrl()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(request.toString().getBytes("utf-8"));
            out.close();
            // An HTTP error status makes getInputStream throw, so such an answer is reported as -1
            // rather than read.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // The cast expects a JSON object; any other top-level value throws, which send reports
            // as -1.
            return (JSONObject) JsonUtils.parseJsonBytes(bytes.toByteArray(), "utf-8");
        } finally {
            connection.disconnect();
        }
    }
}
