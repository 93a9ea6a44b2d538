package com.baidu.accountsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.accountsdk.impl.ResourceUtils;
import com.baidu.sapi2.SapiAccountManager;

import org.json.JSONObject;
import org.junit.Test;

public class HistoryTest extends LoginScreens {

    /** The newest account's auto-login fails, so the form lists the other logged-in accounts. */
    @Test
    public void pickingFillsAccountDeletingRemovesFromStoreAndLastHidesArrow() throws Exception {
        signIn("jack");
        signIn("kate");
        signIn("liam");
        server.putUser(SapiAccountManager.getInstance().getSession("bduss"), new JSONObject().put("userid", "1"));
        final LoginActivity activity = openLogin();
        TextView account = view(activity, "edt_account");
        ViewGroup rows = view(activity, "lin_history");
        until(() -> view(activity, "img_arrow").getVisibility() == View.VISIBLE);
        assertEquals("kate", account.getText().toString());

        view(activity, "img_arrow").performClick();
        assertEquals(View.VISIBLE, rows.getVisibility());
        rows.getChildAt(1).performClick();
        assertEquals("jack", account.getText().toString());
        assertEquals(View.GONE, rows.getVisibility());

        rows.getChildAt(1).findViewById(ResourceUtils.getId(activity, "img_del")).performClick();
        assertEquals("", account.getText().toString());
        assertEquals(1, history().size());
        rows.getChildAt(0).findViewById(ResourceUtils.getId(activity, "img_del")).performClick();
        assertEquals(View.GONE, view(activity, "img_arrow").getVisibility());
        assertTrue(history().isEmpty());
    }
}
