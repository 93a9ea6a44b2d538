/*
 * Forms the base for handlers that keep JSON in private app files. saveJson and loadJson use the
 * key as the file name, loadDefaultJson reads key.json from the assets, and post runs work on
 * RequestManager's executor. Every read failure, a missing file and bad JSON alike, turns into
 * null.
 */
package com.baidu.accountsdk.impl;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * Keeps JSON documents (e.g. the server's error descriptions) in the app's files, and reads the ones
 * the SDK ships in its assets.
 */
abstract class BaseErrorHandler {

    /** Runs the task on the SDK's worker thread. */
    void post(Runnable task) {
        RequestManager.getExecutor().submit(task);
    }

    /** False when the document could not be written. */
    static boolean saveJson(Context context, JSONObject json, String key) {
        try {
            OutputStream out = context.openFileOutput(key, Context.MODE_PRIVATE);
            // Written as UTF-8; MODE_PRIVATE replaces any earlier file under the same name, so an
            // existing document is replaced whole.
            out.write(json.toString().getBytes("utf-8"));
            out.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** null when nothing was saved under key. */
    static JSONObject loadJson(Context context, String key) {
        try {
            return new JSONObject(read(context.openFileInput(key)));
        } catch (Exception e) {
            return null;
        }
    }

    /** The asset key.json, SecureStringCodec-encoded when encoded is set; null when it is missing. */
    static JSONObject loadDefaultJson(Context context, String key, boolean encoded) {
        try {
            String text = read(context.getAssets().open(key + ".json"));
            return new JSONObject(encoded ? SecureStringCodec.decode(text) : text);
        } catch (Exception e) {
            return null;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Copies up to 1024 bytes at a time until read returns -1, then decodes everything at
        // once, so a UTF-8 character split across two chunks stays intact.
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("utf-8");
    }
}
