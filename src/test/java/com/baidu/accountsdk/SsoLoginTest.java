/*
 * Robolectric test of the SSO step LoginActivity takes before its form. The search box action is
 * left bindable and answered by SsoProviderService, while the other two stay unbindable. The
 * provider first reports no account, so the screen shows its form. It then hands over a registered
 * account's BDUSS, and the screen finishes logged in without any input.
 */
package com.baidu.accountsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.baidu.accountsdk.impl.SessionManager;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sumeru.sso.SsoProviderService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class SsoLoginTest extends LoginScreens {

    /** The search box app is installed: its SSO service is the stand-in provider. */
    @Override
    String[] unboundSsoActions() {
        // Elements 1 and 2 stay unbindable, leaving SSO_ACTIONS[0] bindable.
        return Arrays.copyOfRange(SSO_ACTIONS, 1, 3);
    }

    @Test
    public void providerThatAnswersLogsInAndOneWithoutAccountMovesOn() throws Exception {
        Intent sso = new Intent(SSO_ACTIONS[0]).setPackage("com.baidu.searchbox");
        // Routes a bind for this action and package to the provider service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(sso,
                new ComponentName("com.baidu.searchbox", "SsoService"),
                Robolectric.setupService(SsoProviderService.class).onBind(sso));
        SsoProviderService.setAccount(null);
        // With no account from the provider the screen moves on to its form and stays open.
        assertFalse(openLogin().isFinishing());

        register("finn", "secret1");
        // The provider now returns the BDUSS that register just created, with finn as display
        // name.
        SsoProviderService.setAccount(new JSONObject().put("bduss", SapiAccountManager.getInstance().getSession("bduss"))
                .put("displayname", "finn"));
        LoginActivity activity = openLogin();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The SDK session takes its username from the provider's answer.
        assertEquals("finn", SessionManager.getInstance().getCurrentSession().getUsername());
    }
}
