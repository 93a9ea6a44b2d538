/*
 * Asks another installed app for sign-in data. It binds to that app's service, registers a
 * listener, calls getInfo, and reports one outcome through SsoCallback on the main thread. start
 * binds and starts a 15-second timeout. The exchange ends at whichever comes first: a parsed JSON
 * result, a failed bind, an exception on connect, an error reply, or the timeout. Each of these
 * also releases the binding and the timer. After the first outcome, the finished flag turns later
 * outcomes into no-ops. cancel blocks the callback but still releases.
 */
package com.baidu.accountsdk.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.baidu.accountsdk.utils.LogUtils;
import com.baidu.sumeru.sso.aidl.BaiduSSOInfo;
import com.baidu.sumeru.sso.aidl.BaiduSSOInfoListener;

import org.json.JSONObject;
import org.json.JSONTokener;

public class SsoClient {
    /**
     * Static and public, so changing it affects the next getInfo call of every client.
     */
    public static String infoType = "0";

    private Context context;
    private String action;
    private String targetPackage;

    private SsoConnection connection;
    private SsoCallback resultCallback;
    /**
     * Tied to the main looper, so timeouts, callbacks and releases posted from binder threads all
     * run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private TimeoutTask timeoutTask;
    /**
     * 15 * 1000 = 15000 ms, counted from a successful bindService call, not from the moment of
     * connection.
     */
    final long timeoutMillis = 15 * 1000;
    /**
     * Set by cancel. It blocks callbacks but does not stop release.
     */
    private boolean cancelled = false;
    // set once a result has been delivered, so the callback fires at most once
    private boolean finished = false;

    private SsoClient(Context context, String action, String targetPackage) {
        this.context = context;
        this.action = action;
        this.targetPackage = targetPackage;
    }

    /**
     * Each factory fixes one action and one target package. setPackage in start limits the bind to
     * that package, and binding uses the application context.
     */
    public static SsoClient forSearchbox(Context context) {
        return new SsoClient(context.getApplicationContext(),
                "com.baidu.searchbox.action.HandleSSOService",
                "com.baidu.searchbox");
    }

    public static SsoClient forAppsearch(Context context) {
        return new SsoClient(context.getApplicationContext(),
                "com.baidu.appsearch.action.HandleSSOService",
                "com.baidu.appsearch");
    }

    public static SsoClient forTieba(Context context) {
        return new SsoClient(context.getApplicationContext(),
                "com.baidu.tieba.sso.HandleSSOService",
                "com.baidu.tieba");
    }

    public void setResultCallback(SsoCallback callback) {
        resultCallback = callback;
    }

    /**
     * Call setResultCallback first: postFailure does nothing when no callback is set. Returns
     * false only when bindService refuses; on the main thread the failure is then delivered before
     * start returns. true means only that the bind was accepted; the outcome is still to come.
     */
    public boolean start() {
        boolean success = true;

        Intent intent = new Intent(action);
        intent.setPackage(targetPackage);

        connection = new SsoConnection();

        LogUtils.print_i(SsoClient.class.getSimpleName(), "SSO: " + action + ", START!");

        if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            timeoutTask = new TimeoutTask();
            handler.postDelayed(timeoutTask, timeoutMillis);
        } else {
            success = false;
            LogUtils.print_i(SsoClient.class.getSimpleName(), "SSO: " + action + ", Result: service not found.");
            postFailure();
            postRelease();
        }

        return success;
    }

    /**
     * cancelled is set before release, so a delivery already queued on the handler still runs but
     * skips the callback.
     */
    public void cancel() {
        cancelled = true;
        release();
    }

    /**
     * With no callback set, nothing is queued and finished stays false.
     */
    private void postFailure() {
        if (resultCallback != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                deliverFailure();
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliverFailure();
                    }
                });
            }
        }
    }

    /**
     * Runs on the main thread, and the first delivery wins. For example, a timeout that comes
     * after a success finds finished set and does nothing.
     */
    private void deliverFailure() {
        if (!finished) {
            finished = true;
            if (resultCallback != null && !cancelled) {
                resultCallback.onFailure();
            }
        }
    }

    private void postResult(final JSONObject result) {
        if (resultCallback != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                deliverResult(result);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliverResult(result);
                    }
                });
            }
        }
    }

    private void deliverResult(JSONObject result) {
        if (!finished) {
            finished = true;
            if (resultCallback != null && !cancelled) {
                resultCallback.onSuccess(result);
            }
        }
    }

    /**
     * release touches the timer and connection fields on the main thread; calls from binder
     * threads are posted there.
     */
    private void postRelease() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            release();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    release();
                }
            });
        }
    }

    /**
     * Each field is set to null after use, so a second call does nothing. unregister runs before
     * unbindService, while the remote interface is still held. Exceptions from either are printed
     * and swallowed, so the connection is cleared anyway.
     */
    private void release() {
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
        if (connection != null) {
            try {
                connection.unregister();
                context.unbindService(connection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            connection = null;
        }
    }

    class SsoConnection implements ServiceConnection {
        /**
         * Null until connected, and null again after a disconnect, which makes unregister skip the
         * remote call.
         */
        BaiduSSOInfo remoteInfo;
        BaiduSSOInfoListener.Stub resultStub;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.print_i(SsoClient.class.getSimpleName(), "SSO: " + action + ", service connected.");
            remoteInfo = BaiduSSOInfo.Stub.asInterface(service);
            try {
                // Keeps one listener per connection if the service connects again.
                if(null == resultStub) {
                    resultStub = new ResultListener();
                }
                // Registering first puts the listener in place before getInfo is called.
                remoteInfo.registerCallback(resultStub);
                remoteInfo.getInfo(infoType);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.print_e(SsoClient.class.getSimpleName(),
                        "SSO: " + action + ", service connect exception: " + e.getMessage());
                postFailure();
                postRelease();
            }
        }

        public void unregister() {
            if(remoteInfo != null) {
                try {
                    remoteInfo.unregisterCallback(resultStub);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.print_i(SsoClient.class.getSimpleName(), "SSO: " + action + ", service disconnected.");
            remoteInfo = null;
        }
    }

    /**
     * The AIDL stub receives onResult on a binder thread, so delivery goes through postResult and
     * postFailure.
     */
    class ResultListener extends BaiduSSOInfoListener.Stub {
        @Override
        public void onResult(String result) throws RemoteException {
            LogUtils.print_i(SsoClient.class.getSimpleName(), "SSO: " + action + ", Result:" + result);
            // Success needs a non-blank string that parses to a JSON object with no error_code
            // key. For example, "[1]" or {"error_code":1} both end in failure, and so does any
            // parse exception.
            if (result != null) {
                result = result.trim();
            }
            if(!TextUtils.isEmpty(result)) {
                try {
                    Object obj = new JSONTokener(result).nextValue();
                    if(obj instanceof JSONObject) {
                        JSONObject object = (JSONObject) obj;
                        if(!object.has("error_code")) {
                            postResult(object);
                            postRelease();
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.print_e(SsoClient.class.getSimpleName(),
                            "SSO: " + action + ", service connect exception: " + e.getMessage());
                }
            }
            postFailure();
            postRelease();
        }
    }

    class TimeoutTask implements Runnable {
        @Override
        public void run() {
            LogUtils.print_i(SsoClient.class.getSimpleName(), "SSO: " + action + ", Result: service time out.");
            // Clears its own reference first, so release does not try to remove a callback that
            // has already run.
            timeoutTask = null;
            postFailure();
            postRelease();
        }
    }
}
