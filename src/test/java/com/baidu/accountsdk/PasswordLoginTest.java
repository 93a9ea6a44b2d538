/*
 * Robolectric tests for LoginActivity's password form and the pages it leads to. They cover a
 * wrong then right password, closing without login, the captcha row that follows repeated
 * failures, and the dialog for a number that is both a phone and a username login. They also cover
 * the proxy page and the landscape extras. Each test registers accounts on the per-test server,
 * opens the screen with openLogin and acts through type and performClick. It then checks the
 * activity result, the login broadcast and the history store.
 */
package com.baidu.accountsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.accountsdk.impl.AccountHistoryStore;
import com.baidu.accountsdk.impl.ConfirmDialog;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.FastRegResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PasswordLoginTest extends LoginScreens {

    @Test
    public void passwordLoginClosesWithResultBroadcastAndHistory() throws Exception {
        register("anna", "secret1");
        final LoginActivity activity = openLogin();
        type(activity, "edt_account", "anna");
        // With only the account filled the button stays disabled.
        assertFalse(view(activity, "btn_login").isEnabled());
        type(activity, "edt_pass", "wrong1");
        view(activity, "btn_login").performClick();
        // A wrong password shows a toast and keeps the screen open for another try.
        until(() -> "帐号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        login(activity, "anna", "secret1");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The first broadcast of this test is the login one, carrying the same result_code 0 as
        // the result intent.
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.baidu.platformsdk.intent.login", broadcast.getAction());
        assertEquals(0, broadcast.getIntExtra("result_code", 1));
        assertEquals("anna", history().get(0).getAccountName());
    }

    @Test
    public void closingWithoutLoginBroadcastsClosed() throws Exception {
        LoginActivity activity = openLogin();
        // In the default portrait setup the customer-support row is gone; the landscape test below
        // expects it shown.
        assertEquals(View.GONE, view(activity, "lin_customer_support").getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Backing out sends the login broadcast with result_code -1003 and leaves the activity
        // result canceled.
        assertEquals(-1003, shadowOf(app).getBroadcastIntents().get(0).getIntExtra("result_code", 1));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void captchaRowAfterTwoWrongPasswords() throws Exception {
        register("bert", "secret1");
        final LoginActivity activity = openLogin();
        type(activity, "edt_account", "bert");
        // Two wrong tries (wrong0, then wrong1) make the form show its captcha row.
        for (int i = 0; i < 2; i++) {
            type(activity, "edt_pass", "wrong" + i);
            view(activity, "btn_login").performClick();
        }
        // Waits until the captcha image is set and its loading view is no longer visible.
        until(() -> ((ImageView) view(activity, "img_verifycode")).getDrawable() != null
                && view(activity, "img_verifycode_loading").getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, view(activity, "lin_verifycode").getVisibility());
        type(activity, "edt_pass", "secret1");
        // Once the captcha row is shown, account and password alone no longer enable the button.
        assertFalse(view(activity, "btn_login").isEnabled());
        // Keeps the current captcha text and drawable so the refresh below can be seen by both
        // changing.
        final String first = passport.getCaptchaText();
        final Object image = ((ImageView) view(activity, "img_verifycode")).getDrawable();
        view(activity, "img_change_verifycode").performClick();
        until(() -> !first.equals(passport.getCaptchaText()));
        assertNotSame(image, ((ImageView) view(activity, "img_verifycode")).getDrawable());
        // Typing the current captcha enables the button, and the login then goes through.
        type(activity, "edt_verifycode", passport.getCaptchaText());
        assertTrue(view(activity, "btn_login").isEnabled());
        view(activity, "btn_login").performClick();
        until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void loginTypeConflictRetriesAsChosen() throws Exception {
        // Gives the device a line-1 number for fastReg, after the store's init as the screens run
        // it.
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("13900001111");
        initialize();
        final boolean[] done = {false};
        passport.fastReg(new SapiCallback<FastRegResult>() {
            public void onSuccess(FastRegResult result) { done[0] = true; }
            public void onFailure(FastRegResult result) { }
            public void onStart() { }
            public void onFinish() { }
        });
        until(() -> done[0]);
        // The number now exists both as a fast-registered account and as a username, which makes
        // the password login ask which one is meant.
        register("13900001111", "secret1");
        final LoginActivity activity = openLogin();
        type(activity, "edt_account", "13900001111");
        type(activity, "edt_pass", "secret1");
        view(activity, "btn_login").performClick();
        // Waits for the ConfirmDialog that asks for the choice.
        until(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Walks the dialog's layout by position: the content frame's first child, then its second
        // child, whose second child is the username choice. Any change to that layout shifts these
        // indexes.
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        TextView asUsername = (TextView) ((ViewGroup) content.getChildAt(1)).getChildAt(1);
        assertEquals("用户名登录", asUsername.getText().toString());
        // Choosing username login retries and closes the screen with success.
        asUsername.performClick();
        until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void proxyActionOpensProxyPageAndLoginGoesOn() throws Exception {
        // Registers cleo through the passport's registration web page; the test expects that
        // account's password login to need the proxy page.
        SapiWebView registration = new SapiWebView(app);
        registration.loadRegist();
        registration.submit("cleo", "secret1", passport.getCaptchaText());
        final LoginActivity activity = openLogin();
        type(activity, "edt_account", "cleo");
        type(activity, "edt_pass", "secret1");
        view(activity, "btn_login").performClick();
        // peek waits without consuming the start request; the next line then takes its intent.
        until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent proxy = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Robolectric records started activities without launching them, so the proxy page is
        // built here from the captured intent.
        final SapiLoginProxyActivity proxyPage = Robolectric.buildActivity(SapiLoginProxyActivity.class, proxy).setup().get();
        until(() -> pageShown(proxyPage));
        // Submits the shown proxy page with every field empty, then waits for it to finish.
        findWebView(proxyPage.getWindow().getDecorView()).submit("", "", "");
        until(proxyPage::isFinishing);
        // Hands the proxy's result code back to the login screen, as the system would, with no
        // data intent.
        shadowOf(activity).receiveResult(proxy, shadowOf(proxyPage).getResultCode(), null);
        until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void proxyPageWhoseInitFailsClosesOnBack() throws Exception {
        // The server stops before the proxy page exists, so the page's own init fails and it shows
        // a toast.
        server.stop();
        SapiLoginProxyActivity proxyPage = Robolectric.buildActivity(SapiLoginProxyActivity.class).setup().get();
        until(() -> ShadowToast.getLatestToast() != null);
        // After that failure the page's back button must still close it.
        view(proxyPage, "bdp_btn_back").performClick();
        assertTrue(proxyPage.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void customerServiceInLandscapeAndFindPassword() throws Exception {
        // In landscape the customer-support row is shown; its number comes from the server, hence
        // the wait.
        final LoginActivity activity = openLogin();
        final TextView phone = view(activity, "txt_customer_support");
        until(() -> PHONE.equals(phone.getText().toString()));
        assertEquals(View.VISIBLE, view(activity, "lin_customer_support").getVisibility());
        phone.performClick();
        // Tapping the number starts a dial intent with a tel: URI.
        assertEquals("tel:" + PHONE, shadowOf(activity).getNextStartedActivity().getDataString());

        // Changed after the screen opened; the expected URL has two adapter parameters, so the
        // screen reads it from the server only at the tap.
        server.setFindPasswordUrl(FIND_PASSWORD_URL + "&adapter=3");
        view(activity, "txt_find_pass").performClick();
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("找回密码", page.getStringExtra("TITLE"));
        // Every adapter=3 in the server's URL is rewritten to adapter=1, both occurrences here,
        // with skin left empty.
        assertEquals("http://passport.example/wp/getpass?adapter=1&skin=&adapter=1", page.getStringExtra("URL"));
    }
}
