/*
 * Converts response bytes into a JSON value or plain text, and reads typed fields from a
 * JSONObject. Absent keys, JSON null and wrong types all come back as Java null. parseJsonBytes
 * decodes through decodeBytes first, then parses only text that looks like an object or array.
 */
package com.baidu.accountsdk.impl;

import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonUtils {

    public static Object parseJsonBytes(byte[] data, String charSet)
            throws JSONException {
        Object result = null;
        if (data != null) {
            String responseBody = JsonUtils.decodeBytes(data, charSet);
            if (responseBody != null) {
                responseBody = responseBody.trim();
                // Text that does not start with { or [ is not parsed, so "ok" is returned as the
                // trimmed string. A malformed body that does start with { throws JSONException to
                // the caller.
                if (responseBody.startsWith("{") || responseBody.startsWith("[")) {
                    result = new JSONTokener(responseBody).nextValue();
                }
            }
            // This covers both non-JSON text and a failed decode. An unsupported charset therefore
            // makes the whole result null.
            if (result == null) {
                result = responseBody;
            }

        }
        return result;
    }

    public static String decodeBytes(byte[] data, String charSet) {
        String result = null;
        if (data != null) {
            try {
                // An unsupported charset name yields null instead of an exception.
                result = new String(data, charSet);
            } catch (UnsupportedEncodingException e) {
                result = null;
            }
        }
        return result;
    }

    public static String getString(JSONObject jsonObject, String name) {
        Object obj = jsonObject.opt(name);
        if (obj == null || JSONObject.NULL.equals(obj)) {
            return null;
        }

        // Any non-null value is returned through toString. A number 5 becomes "5", and a nested
        // object becomes its JSON text.
        return obj.toString();
    }

    public static Boolean getBoolean(JSONObject jsonObject, String name) {
        Object obj = jsonObject.opt(name);
        if (obj == null || JSONObject.NULL.equals(obj)) {
            return null;
        }

        // The string "true" is not converted; only actual Boolean values are returned.
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        }

        return null;
    }

    public static Number getNumber(JSONObject jsonObject, String name) {
        Object obj = jsonObject.opt(name);
        if (obj == null || JSONObject.NULL.equals(obj)) {
            return null;
        }

        Number n = null;
        try {
            NumberFormat format = NumberFormat.getInstance();
            // The value's text is parsed with the default locale's NumberFormat, so "7" gives a
            // Long and "12.5" gives a Double. Text that does not start with a number prints a
            // stack trace and returns null.
            n = format.parse(obj.toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return n;
    }

    public static JSONArray getJSONArray(JSONObject jsonObject, String name) {
        Object obj = jsonObject.opt(name);
        if (obj == null || JSONObject.NULL.equals(obj)) {
            return null;
        }

        if (obj instanceof JSONArray) {
            return (JSONArray) obj;
        }

        return null;
    }

    public static JSONObject getJSONObject(JSONObject jsonObject, String name) {
        Object obj = jsonObject.opt(name);
        if (obj == null || JSONObject.NULL.equals(obj)) {
            return null;
        }

        if (obj instanceof JSONObject) {
            return (JSONObject) obj;
        }

        return null;
    }

}
