/*
 * Robolectric tests for LoginActivity when a saved account exists and when its server cannot be
 * reached. Each auto-login test first registers and logs in through the form with the LoginScreens
 * helpers, so the SDK holds a session. It then opens the screen again and checks one of three
 * outcomes: the screen finishes by itself, falls back to the form with a toast, or closes with an
 * error result.
 */
package com.baidu.accountsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.accountsdk.impl.SessionInfo;
import com.baidu.accountsdk.impl.SessionManager;
import com.baidu.sapi2.SapiAccountManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class AutoLoginTest extends LoginScreens {

    @Test
    public void savedAccountLogsInShowingLoggingInForAtLeastASecond() throws Exception {
        register("dora", "secret1");
        login(openLogin(), "dora", "secret1");
        // The loop below waits until the SDK replaces this session object, which marks the
        // auto-login's server round trip as done.
        final SessionInfo before = SessionManager.getInstance().getCurrentSession();
        // Built directly because openLogin waits until the screen finishes, which would run past
        // the logging-in view checked below.
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        long end = System.currentTimeMillis() + 15000;
        // idle runs only work already due without moving the looper clock, so the reply is handled
        // while any delayed close stays queued.
        while (SessionManager.getInstance().getCurrentSession() == before && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Lets background threads post what they still have, then drains it, again without moving
        // the clock.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // The session is already set, yet the screen stays open: the close waits for the
        // one-second minimum.
        assertFalse(activity.isFinishing());
        assertEquals("dora", ((TextView) view(activity, "txt_account")).getText().toString());
        assertEquals("正在登录…", ((TextView) view(activity, "txt_now_logining")).getText().toString());
        // Moving the clock a full second releases the delayed finish that the wait below then
        // sees.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("dora", history().get(0).getAccountName());
    }

    @Test
    public void failedAutoLoginMovesToLoginFormWithToast() throws Exception {
        register("emil", "secret1");
        login(openLogin(), "emil", "secret1");
        // Changes the server's user data stored under the current BDUSS; the test expects this to
        // make the saved auto-login fail, so the form opens.
        server.putUser(SapiAccountManager.getInstance().getSession("bduss"), new JSONObject().put("userid", "1"));
        final LoginActivity activity = openLogin();
        assertFalse(activity.isFinishing());
        assertNotNull(view(activity, "btn_login"));
        assertEquals("自动登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    /** The init fails at the start and again before the next page: the screen closes with the error. */
    @Test
    public void unreachableServerClosesWithItsError() throws Exception {
        // With the server down before the screen opens, openLogin returns because the screen
        // finished, not because a form appeared.
        server.stop();
        LoginActivity activity = openLogin();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // A failure leaves a non-zero result_code in the result intent, where a successful login
        // leaves 0.
        assertNotEquals(0, shadowOf(activity).getResultIntent().getIntExtra("result_code", 0));
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
