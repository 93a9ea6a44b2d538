/*
 * Covers the login paths through AccountHistoryStore: BDUSS login, auto login from a saved uid and
 * sign, and login from a single sign-on JSON result. A success sets SessionManager's current
 * session and saves a history entry. A failure must leave both without the account. Users come
 * from the SdkTestBase server, where "bduss-zhang" is user 7 named zhang.
 */
package com.baidu.accountsdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.accountsdk.BDAccountSDK;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class LoginTest extends SdkTestBase {

    @Test
    public void bdussLoginMakesTheSessionCurrentAndSavesIt() {
        assertOk(init());
        // The typed account "zhang@typed" is not stored; the history name comes from the server's
        // username.
        Reply<Object> reply = loginWithBduss("zhang@typed", "bduss-zhang");

        assertOk(reply);
        SessionInfo session = SessionManager.getInstance().getCurrentSession();
        assertEquals("7", session.getUserId());
        assertEquals("bduss-zhang", session.getBduss());
        // The public SDK getter must return the same access token the session holds.
        assertEquals(session.getAccessToken(), BDAccountSDK.getInstance().getLoginAccessToken(context));
        List<CacheEntry> history = history();
        assertEquals(1, history.size());
        assertEquals("zhang", history.get(0).getAccountName());
        assertEquals(session.getAutoLoginSign(), history.get(0).getSign());
    }

    @Test
    public void aLoginAnswerWithoutARequiredFieldFailsWithThatField() throws Exception {
        // Replaces the user with one lacking "userid"; the failure must name that field, and
        // nothing may be saved.
        server.putUser("bduss-li", new JSONObject().put("username", "li"));
        assertOk(init());
        Reply<Object> reply = loginWithBduss(null, "bduss-li");

        assertEquals(BaseRequest.ERROR_DATA, reply.code);
        assertTrue(reply.desc, reply.desc.contains("userid"));
        assertNull(SessionManager.getInstance().getCurrentSession());
        assertTrue(history().isEmpty());
    }

    @Test
    public void autoLoginWithASavedEntry() {
        assertOk(init());
        assertOk(loginWithBduss(null, "bduss-zhang"));
        // Clearing the current session makes the later check prove the auto login set it, not the
        // earlier BDUSS login.
        SessionManager.getInstance().setCurrentSession(null);
        CacheEntry saved = history().get(0);

        Reply<Object> reply = new Reply<Object>();
        AccountHistoryStore.loginWithCredentials(context, null, saved.getUid(), saved.getSign(), reply);

        assertOk(reply.await());
        assertEquals("7", SessionManager.getInstance().getCurrentSession().getUserId());
    }

    @Test
    public void aStaleSignIsClearedFromTheStoreAndTheLoginFails() {
        SessionInfo old = new SessionInfo();
        old.setUserId("7");
        old.setUsername("zhang");
        old.setAutoLoginSign("sign-from-elsewhere");
        // Saves a sign the server never issued straight into the store before init, so it appears
        // in the history.
        AccountStorage.getInstance().saveSession(context, old);
        assertEquals(1, history().size());
        assertOk(init());

        Reply<Object> reply = new Reply<Object>();
        AccountHistoryStore.loginWithCredentials(context, null, "7", "sign-from-elsewhere", reply);

        assertEquals(103005, reply.await().code);
        assertEquals("自动登录已失效，请重新登录", reply.desc);
        // The server's rejection of the sign removes the entry from the history and leaves no
        // current session.
        assertTrue(history().isEmpty());
        assertNull(SessionManager.getInstance().getCurrentSession());
    }

    @Test
    public void loginWithASingleSignOnResult() throws Exception {
        assertOk(init());
        Reply<Object> reply = new Reply<Object>();
        // The JSON carries only bduss and displayname, and displayname must become both the
        // session username and the history display name.
        AccountHistoryStore.loginWithJson(context, new JSONObject().put("bduss", "bduss-wang").put("displayname", "wang"), reply);

        assertOk(reply.await());
        assertEquals("wang", SessionManager.getInstance().getCurrentSession().getUsername());
        assertEquals("wang", history().get(0).getDisplayName());
    }
}
