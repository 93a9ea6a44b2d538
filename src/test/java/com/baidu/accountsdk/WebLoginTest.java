/*
 * Drives the login screen's register path when no SMS is available. The register button shows a
 * passport web page inside LoginActivity. That page's forget-password action starts WebActivity
 * with a title and a URL. Back returns to the native form, and a second registration page then
 * logs in. Each wait uses the inherited until helper, so page loads and callbacks have run before
 * a check.
 */
package com.baidu.accountsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.baidu.sapi2.SapiWebView;

import org.junit.Test;

public class WebLoginTest extends LoginScreens {

    /** Without SMS the register button opens the passport's pages; back returns, their login ends in the BDUSS login. */
    @Test
    public void webRegistrationPageLogsInAndForgetPasswordOpensFindPasswordPage() throws Exception {
        final LoginActivity activity = openLogin();
        Button register = view(activity, "btn_one_key_register");
        assertEquals("注册百度帐号", register.getText().toString());
        register.performClick();
        until(() -> pageShown(activity));
        final SapiWebView page = findWebView(activity.getWindow().getDecorView());

        page.forgetPassword();
        // Forget-password starts the activity asynchronously, so the test waits until an intent is
        // queued before taking it.
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent findPassword = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), findPassword.getComponent().getClassName());
        assertEquals("找回密码", findPassword.getStringExtra("TITLE"));
        assertEquals("http://passport.example/wp/getpass?adapter=1&skin=", findPassword.getStringExtra("URL"));

        // Back closes the web page and shows the login button again; the same register button must
        // then work a second time.
        activity.onBackPressed();
        assertTrue(view(activity, "btn_login").isShown());
        register.performClick();
        // A second click builds a new SapiWebView, so the wait also requires a page different from
        // the first one.
        until(() -> pageShown(activity) && findWebView(activity.getWindow().getDecorView()) != page);
        // The captcha text is read from passport so the submission passes its check; success must
        // finish the activity with RESULT_OK.
        findWebView(activity.getWindow().getDecorView()).submit("gina", "secret1", passport.getCaptchaText());
        until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
