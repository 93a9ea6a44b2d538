/*
 * Checks init against the server. A successful first init stores the pkm key, a session id and the
 * passport SDK's configuration. A session expired on the server makes the next init obtain a new
 * one. Answers with a bad session id or no SdkConfig fail with a message naming the part at fault.
 */
package com.baidu.accountsdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiConfiguration;

import java.util.Arrays;

import org.junit.Test;

public class InitHandshakeTest extends SdkTestBase {

    @Test
    public void firstInitStoresTheKeyRetriesAndInitsThePassportSdk() {
        assertOk(init());

        assertNotNull(PreferenceStore.getPkm(context));
        // Read straight from bdp_pref, bypassing PreferenceStore, the stored pkm value must not
        // contain the text MIGf.
        assertFalse(context.getSharedPreferences("bdp_pref", 0).getString("pkm", "").contains("MIGf"));
        assertEquals(32, AccountStorage.getInstance().getSession().getSessionId().length);
        SapiConfiguration passport = SapiAccountManager.getInstance().getSapiConfiguration();
        assertEquals("haohe", passport.tpl);
        assertEquals("1001", passport.appId);
        // These three come from the setSdkConfig call in SdkTestBase, whose arguments are the app
        // id, the sign key and the tpl, in that order.
        assertEquals("sign-key", passport.appSignKey);
    }

    @Test
    public void aStaleSessionIsClearedAndTheInitRetried() {
        assertOk(init());
        byte[] old = AccountStorage.getInstance().getSession().getSessionId();
        // After the server drops its sessions, the next init must still succeed and hold a
        // different id.
        server.expireSessions();

        assertOk(init());
        assertFalse(Arrays.equals(old, AccountStorage.getInstance().getSession().getSessionId()));
    }

    @Test
    public void aMissingOrBadSessionIdOrSdkConfigFailsWithItsMessage() throws Exception {
        server.setSessionIdLength(0);
        Reply<Void> reply = init();
        assertEquals(BaseRequest.ERROR_DATA, reply.code);
        assertTrue(reply.desc, reply.desc.contains("SessionId"));

        // Lengths 0 and 16 both fail; only 32, as in the success test, passes the session id
        // check, which lets the missing SdkConfig be reported next.
        server.setSessionIdLength(16);
        assertTrue(init().desc.contains("SessionId"));

        server.setSessionIdLength(32).setSdkConfig(null, null, null);
        assertTrue(init().desc.contains("SdkConfig"));
    }
}
