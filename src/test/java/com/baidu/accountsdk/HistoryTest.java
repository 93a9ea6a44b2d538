/*
 * Robolectric test of the account history on the password form. It builds three accounts (kate,
 * jack and liam) and breaks liam's session so the form opens. It then drives the arrow, the rows
 * and their delete buttons, checking both the form and the stored history after each tap.
 */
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

    /**
     * kate logs in on the form and then by herself; jack and liam log in later and liam's auto-login
     * fails, so the form lists the other logged-in accounts, by their names.
     */
    @Test
    public void pickingFillsAccountDeletingRemovesFromStoreAndLastHidesArrow() throws Exception {
        register("kate", "secret1");
        login(openLogin(), "kate", "secret1");
        // The second open auto-logs kate in and finishes without showing the form.
        assertTrue(openLogin().isFinishing());
        signIn("jack");
        signIn("liam");
        // Breaks the session signIn just left for liam, so the next open falls back to the form.
        server.putUser(SapiAccountManager.getInstance().getSession("bduss"), new JSONObject().put("userid", "1"));
        final LoginActivity activity = openLogin();
        TextView account = view(activity, "edt_account");
        ViewGroup rows = view(activity, "lin_history");
        // The arrow turns visible only once the history has loaded, and by then the account field
        // is prefilled with jack rather than liam.
        until(() -> view(activity, "img_arrow").getVisibility() == View.VISIBLE);
        assertEquals("jack", account.getText().toString());

        // Opens the row list; picking a row then fills the field and closes the list again.
        view(activity, "img_arrow").performClick();
        assertEquals(View.VISIBLE, rows.getVisibility());
        // Rows are looked up by position: row 1 must be kate.
        assertEquals("kate", ((TextView) rows.getChildAt(1).findViewById(ResourceUtils.getId(activity, "txt_account"))).getText().toString());
        rows.getChildAt(1).performClick();
        assertEquals("kate", account.getText().toString());
        assertEquals(View.GONE, rows.getVisibility());

        // Deleting kate, the name now in the field, also clears the field and leaves one stored
        // entry.
        rows.getChildAt(1).findViewById(ResourceUtils.getId(activity, "img_del")).performClick();
        assertEquals("", account.getText().toString());
        assertEquals(1, history().size());
        rows.getChildAt(0).findViewById(ResourceUtils.getId(activity, "img_del")).performClick();
        // With the last entry gone the arrow is hidden and the store is empty.
        assertEquals(View.GONE, view(activity, "img_arrow").getVisibility());
        assertTrue(history().isEmpty());
    }
}
