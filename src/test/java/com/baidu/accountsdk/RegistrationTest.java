/*
 * Robolectric tests for the two registration paths LoginActivity offers: one-key registration from
 * the device's own number, and the quick form it falls back to. The @Before grants the manifest's
 * permissions and readies the SIM. Whether a test sets a line-1 number decides which path it
 * takes. The form test walks the name-suggestion dialog and the captcha step before the account is
 * created and logged in.
 */
package com.baidu.accountsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;

import com.baidu.accountsdk.impl.DeviceInfo;
import com.baidu.accountsdk.impl.ResourceUtils;
import com.baidu.accountsdk.impl.UsernameSuggestionDialog;
import com.baidu.sapi2.SapiAccountManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegistrationTest extends LoginScreens {

    @Before
    public void deviceCanSendSms() throws Exception {
        // The user grants the permissions that the manifest asks for.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The SIM is set ready here; the line-1 number is left to each test.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
    }

    @Test
    public void oneKeySmsRegistrationLogsIn() throws Exception {
        // With a number present, one tap registers and logs in without a form.
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("13700002222");
        final LoginActivity activity = openLogin();
        Button oneKey = view(activity, "btn_one_key_register");
        assertEquals("一键注册", oneKey.getText().toString());
        oneKey.performClick();
        until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The history entry is named by the displayname the passport session got from this
        // registration.
        assertEquals(SapiAccountManager.getInstance().getSession("displayname"), history().get(0).getAccountName());
    }

    /** One-key registration fails without the device's number; the quick registration form opens. */
    @Test
    public void quickRegistrationFormWithSuggestionsAndCaptchaLogsIn() throws Exception {
        register("hugo", "secret1");
        final LoginActivity activity = openLogin();
        // No line-1 number is set, so the one-key attempt fails with a toast and the form opens
        // instead.
        view(activity, "btn_one_key_register").performClick();
        until(() -> view(activity, "btn_register") != null);
        assertEquals("无法读取本机号码", ShadowToast.getTextOfLatestToast());
        final Button submit = view(activity, "btn_register");
        type(activity, "edt_account", "hugo");
        // Five password characters keep the submit button disabled; six enable it.
        type(activity, "edt_pass", "12345");
        assertFalse(submit.isEnabled());
        type(activity, "edt_pass", "123456");
        // hugo is already registered, so the submit brings up a dialog of name suggestions.
        submit.performClick();
        until(() -> ShadowDialog.getLatestDialog() instanceof UsernameSuggestionDialog);
        Dialog suggestions = ShadowDialog.getLatestDialog();
        // The dialog is as wide as the screen less 10 dip each side: a 480 px screen at density
        // 1.5 gives 480 − 2 × 15 = 450 px.
        assertEquals(DeviceInfo.getScreenWidth(app) - 2 * DeviceInfo.dipToPx(app, 10), suggestions.getWindow().getAttributes().width);
        Button third = suggestions.findViewById(ResourceUtils.getId(app, "btn_name_3"));
        // Each button's suggestion ends with its own number: btn_name_3 shows hugo3, btn_name_1
        // gives hugo1.
        assertEquals("hugo3", third.getText().toString());
        // Picking a suggestion writes it into the account field for the next submit.
        suggestions.findViewById(ResourceUtils.getId(app, "btn_name_1")).performClick();
        assertEquals("hugo1", ((android.widget.TextView) view(activity, "edt_account")).getText().toString());

        submit.performClick();
        // The next submit asks for a captcha; the wait also needs the passport to hold the captcha
        // text.
        until(() -> view(activity, "lin_verifycode").getVisibility() == View.VISIBLE && passport.getCaptchaText() != null);
        // Until the captcha is typed, the submit button stays disabled.
        assertFalse(submit.isEnabled());
        type(activity, "edt_verifycode", passport.getCaptchaText());
        assertTrue(submit.isEnabled());
        submit.performClick();
        until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
