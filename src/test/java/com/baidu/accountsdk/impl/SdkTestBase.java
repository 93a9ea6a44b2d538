/*
 * Shared setup for the SDK tests. Each test gets a new AccountServer holding an SdkConfig and one
 * user, and the SDK's account URL points at it. The current session starts empty. The SDK reports
 * through ICallback on the main looper, so Reply records one callback and await() polls the looper
 * until it arrives. The init, loginWithBduss and history helpers wrap the asynchronous calls and
 * return once the callback has come.
 */
package com.baidu.accountsdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.baidu.accountserver.AccountServer;
import com.baidu.accountsdk.ICallback;

import java.util.List;
import java.util.concurrent.locks.LockSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Runs the SDK, without the host app's Application, against a fresh stand-in account server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class SdkTestBase {
    final Context context = RuntimeEnvironment.getApplication();
    AccountServer server;

    @Before
    public void startServer() throws Exception {
        // "bduss-zhang" maps to user "7" named "zhang"; tests add or replace users with putUser.
        server = AccountServer.start().setSdkConfig("1001", "sign-key", "haohe")
                .putUser("bduss-zhang", new JSONObject().put("userid", "7").put("username", "zhang"));
        AccountConfig.setAccountUrl(server.getUrl());
        // SessionManager is a singleton that survives across tests, so a session left by an
        // earlier test is cleared here.
        SessionManager.getInstance().setCurrentSession(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** One callback's arguments; await() idles the main looper until it came. */
    static class Reply<T> implements ICallback<T> {
        int code;
        String desc;
        T data;
        boolean onMainThread;
        /**
         * await polls this flag in a loop, and volatile makes a write from another thread visible
         * to it.
         */
        volatile boolean done;

        @Override
        public void onCallback(int resultCode, String resultDesc, T extraData) {
            code = resultCode;
            desc = resultDesc;
            data = extraData;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        /**
         * Gives the callback up to 10 s. Each pass runs pending main-looper tasks, where SDK
         * callbacks are posted, then parks 5 ms so background request threads can progress. It
         * fails with "no callback" at the deadline, and also fails if the callback ran off the
         * main thread.
         */
        Reply<T> await() {
            long end = System.currentTimeMillis() + 10000;
            while (!done) {
                assertTrue("no callback", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                LockSupport.parkNanos(5000000);
            }
            assertTrue(onMainThread);
            return this;
        }
    }

    Reply<Void> init() {
        final Reply<Void> reply = new Reply<Void>();
        // A success becomes code 0 with no description; a failure passes its own code and message,
        // so assertOk can print the reason.
        AccountHistoryStore.initialize(context, new BaseAccountInitializer(context) {
            @Override
            protected void onInitSuccess(Context context) {
                reply.onCallback(0, null, null);
            }

            @Override
            protected void onInitFailed(Context context, int errorCode, String errorMsg) {
                reply.onCallback(errorCode, errorMsg, null);
            }
        });
        return reply.await();
    }

    Reply<Object> loginWithBduss(String account, String bduss) {
        Reply<Object> reply = new Reply<Object>();
        AccountHistoryStore.loginWithBduss(context, account, bduss, reply);
        return reply.await();
    }

    List<CacheEntry> history() {
        Reply<List<CacheEntry>> reply = new Reply<List<CacheEntry>>();
        AccountHistoryStore.getAccountHistory(context, reply);
        return reply.await().data;
    }

    /**
     * desc is the assertion message, so a failed call shows the reason the SDK gave.
     */
    static void assertOk(Reply<?> reply) {
        assertEquals(reply.desc, 0, reply.code);
    }
}
