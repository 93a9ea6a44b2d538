/*
 * Covers a session after login. A user-info request through RequestManager updates the current
 * session. A logout makes the server refuse both the access token and the auto-login sign. The
 * keep-alive alarm scheduled at login pings the server from BDAccountService and schedules the
 * next tick. UICallback.wrap adapts a Reply, and await checks that results arrive on the main
 * thread.
 */
package com.baidu.accountsdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.baidu.accountsdk.BDAccountService;
import com.baidu.accountsdk.BDAccountUser;
import com.baidu.accountsdk.UICallback;

import java.util.concurrent.locks.LockSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

public class SessionTest extends SdkTestBase {

    /** A host app's requests: user info refreshes the session; after a logout the server refuses its token and sign. */
    @Test
    public void userInfoRefreshesTheCurrentSessionAndLogoutEndsItOnTheServer() throws Exception {
        assertOk(init());
        assertOk(loginWithBduss(null, "bduss-zhang"));
        // The server's user gains a realname only after login, so seeing it proves a fresh fetch.
        server.putUser("bduss-zhang", new JSONObject().put("userid", "7").put("username", "zhang").put("realname", "Zhang San"));

        Reply<BDAccountUser> user = new Reply<BDAccountUser>();
        RequestManager.getInstance().execute(UserInfoRequest.create(context), UICallback.wrap(user));
        assertOk(user.await());
        assertEquals("Zhang San", user.data.getRealname());
        SessionInfo session = SessionManager.getInstance().getCurrentSession();
        // The request also writes the realname into the current session, not only into the reply.
        assertEquals("Zhang San", session.getRealname());

        Reply<Void> logout = new Reply<Void>();
        RequestManager.getInstance().execute(LogoutRequest.create(context, session.getAccessToken()), UICallback.wrap(logout));
        assertOk(logout.await());
        Reply<BDAccountUser> refused = new Reply<BDAccountUser>();
        RequestManager.getInstance().execute(UserInfoRequest.create(context), UICallback.wrap(refused));
        // After logout, user info fails with 105001 and auto login with the session's old sign
        // fails with 103005.
        assertEquals(105001, refused.await().code);
        Reply<Object> autoLogin = new Reply<Object>();
        AccountHistoryStore.loginWithCredentials(context, null, session.getUserId(), session.getAutoLoginSign(), autoLogin);
        assertEquals(103005, autoLogin.await().code);
    }

    @Test
    public void theKeepAliveTickPingsAndSchedulesTheNextOne() {
        assertOk(init());
        assertOk(loginWithBduss(null, "bduss-zhang"));
        // Login schedules the tick alarm. Cancelling it first shows that any alarm present after
        // the run was scheduled by the tick itself.
        ShadowAlarmManager.ScheduledAlarm tick = alarms().getNextScheduledAlarm();
        assertNotNull(tick);
        AlarmScheduler.cancelTick(context);
        assertNull(alarms().getNextScheduledAlarm());

        Intent intent = new Intent(AlarmScheduler.TICK_ACTION).setClass(context, BDAccountService.class);
        // Delivers the tick as the alarm would, by starting the service with TICK_ACTION, flags 0
        // and start id 1.
        Robolectric.buildService(BDAccountService.class, intent).create().startCommand(0, 1);

        long end = System.currentTimeMillis() + 10000;
        // The ping runs off the main thread, so the server's counter is polled for up to 10 s,
        // idling the looper and parking 5 ms on each pass.
        while (server.getPingCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(5000000);
        }
        assertEquals(1, server.getPingCount());
        assertNotNull(alarms().getNextScheduledAlarm());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }
}
