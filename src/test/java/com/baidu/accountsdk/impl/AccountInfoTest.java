/*
 * Checks values the SDK fetches from the server after init: the find-password URL, the service
 * phone and the error descriptions. Each test configures the server first, then runs init(), then
 * reads the values through AccountHistoryStore callbacks.
 */
package com.baidu.accountsdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AccountInfoTest extends SdkTestBase {

    @Test
    public void findPasswordUrlAndServicePhoneComeFromTheServer() {
        server.setFindPasswordUrl("http://passport.example/getpass").setServicePhone("4001234567");
        assertOk(init());

        Reply<String> url = new Reply<String>();
        AccountHistoryStore.getFindPasswordUrl(context, url);
        assertEquals("http://passport.example/getpass", url.await().data);
        Reply<String> phone = new Reply<String>();
        AccountHistoryStore.getServicePhone(context, phone);
        assertEquals("4001234567", phone.await().data);
    }

    @Test
    public void anAnswerWithoutTheServicePhoneFails() {
        server.setFindPasswordUrl("http://passport.example/getpass");
        assertOk(init());

        Reply<String> url = new Reply<String>();
        AccountHistoryStore.getFindPasswordUrl(context, url);
        // With the phone missing, even a request for the URL fails with ERROR_DATA and null data,
        // and the description names BaiduServicePhone. Both values are therefore checked in one
        // answer.
        assertEquals(BaseRequest.ERROR_DATA, url.await().code);
        assertTrue(url.desc, url.desc.contains("BaiduServicePhone"));
        assertNull(url.data);
    }

    @Test
    public void errorDescriptionsAreFetchedAfterInitAndNameAFailure() throws Exception {
        server.setErrorDescriptions(new org.json.JSONObject().put("103005", "登录已过期"));
        assertOk(init());

        Reply<Object> reply = new Reply<Object>();
        // A login with a sign the server does not know fails with 103005. Its description comes
        // from the table the server sent, and getCev reads "1" afterwards.
        AccountHistoryStore.loginWithCredentials(context, null, "7", "unknown-sign", reply);
        assertEquals(103005, reply.await().code);
        assertEquals("登录已过期", reply.desc);
        assertEquals("1", PreferenceStore.getCev(context));
    }
}
