/*
 * Base class for the LoginActivity tests, run under Robolectric with a plain Application. Before
 * each test it starts a fresh AccountServer, points the SDK at it and makes the SSO provider
 * services unbindable, so the screens skip SSO. The static helpers act for the user and wait on
 * the main looper through until, so a helper that starts network work returns only after its
 * callback has landed. All helpers share one passport service and its current session, so call
 * order matters. The tests read that session's BDUSS right after register or signIn.
 */
package com.baidu.accountsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.baidu.accountserver.AccountServer;
import com.baidu.accountsdk.impl.AccountConfig;
import com.baidu.accountsdk.impl.AccountHistoryStore;
import com.baidu.accountsdk.impl.BaseAccountInitializer;
import com.baidu.accountsdk.impl.CacheEntry;
import com.baidu.accountsdk.impl.ResourceUtils;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiAccountService;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.callback.QuickUserRegCallback;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.dto.QuickUserRegDTO;
import com.baidu.sapi2.result.GetCaptchaResult;
import com.baidu.sapi2.result.QuickUserRegResult;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The login screens' tests and the start: a stand-in account server per test, no SSO provider app,
 * and the user's part (typing, tapping, answering captchas).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class LoginScreens {
    /**
     * Intent actions of the three SSO provider services the screens try to bind; subclasses choose
     * which stay unbindable by overriding unboundSsoActions.
     */
    static final String[] SSO_ACTIONS = {"com.baidu.searchbox.action.HandleSSOService",
            "com.baidu.appsearch.action.HandleSSOService", "com.baidu.tieba.sso.HandleSSOService"};
    /**
     * The find-password page the server reports; the landscape test checks the URL the screen
     * opens against it.
     */
    static final String FIND_PASSWORD_URL = "http://passport.example/wp/getpass?adapter=3&skin=";
    static final String PHONE = "4008888888";
    /**
     * One passport service for every test, made when the class loads; tests read its captcha text
     * and session between steps.
     */
    static final SapiAccountService passport = SapiAccountManager.getInstance().getAccountService();
    AccountServer server;
    Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A new server per test, so accounts registered in one test are gone in the next.
        server = AccountServer.start().setSdkConfig("10086", "appkey", "tpl")
                .setFindPasswordUrl(FIND_PASSWORD_URL).setServicePhone(PHONE);
        // Must come before any screen opens, so the SDK's requests reach this test's server.
        AccountConfig.setAccountUrl(server.getUrl());
        // An unbindable action makes a bind attempt fail at once, as when the provider app is not
        // installed.
        for (String action : unboundSsoActions()) {
            shadowOf(app).declareActionUnbindable(action);
        }
    }

    /** The SSO provider apps that are not installed: all of them. */
    String[] unboundSsoActions() {
        return SSO_ACTIONS;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, its clock 10 ms a turn, until the condition holds. */
    static void until(Callable<Boolean> condition) throws Exception {
        // Gives up after 15 s of wall time. Each turn moves the looper clock 10 ms, then sleeps 5
        // ms so background threads can post results. A post delayed 1 s therefore runs after about
        // 100 turns.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws, which ends both the loop and the test.
                fail("timed out");
            }
            Thread.sleep(5);
        }
    }

    /** Opens the login screen as a host app does and waits for its first form or its end. */
    static LoginActivity openLogin() throws Exception {
        // setup runs create, start and resume with a plain launch intent.
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        // A screen that closes by itself, after an auto-login or a failed init, ends the wait just
        // as a shown form does.
        until(() -> activity.isFinishing() || view(activity, "btn_login") != null);
        return activity;
    }

    static <T extends View> T view(Activity activity, String name) {
        // Resolves the layout name to an id at run time; the generic return type casts to whatever
        // the caller assigns.
        return activity.findViewById(ResourceUtils.getId(activity, name));
    }

    static void type(Activity activity, String name, String text) {
        ((EditText) view(activity, name)).setText(text);
    }

    /** Logs in on the password form and waits for the screen to close. */
    static void login(final Activity activity, String account, String password) throws Exception {
        // setText goes through the fields' text watchers, so the login button's enabled state
        // follows as it would when typing.
        type(activity, "edt_account", account);
        type(activity, "edt_pass", password);
        view(activity, "btn_login").performClick();
        until(activity::isFinishing);
        // Success leaves result_code 0 in the result intent; the default of 1 makes a missing
        // extra fail the check.
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("result_code", 1));
    }

    /** True once the activity shows a passport page. */
    static boolean pageShown(Activity activity) {
        SapiWebView page = findWebView(activity.getWindow().getDecorView());
        // The web view counts only once it has loaded page data, not merely once it is in the
        // tree.
        return page != null && shadowOf(page).getLastLoadDataWithBaseURL() != null;
    }

    static SapiWebView findWebView(View view) {
        if (view instanceof SapiWebView) {
            return (SapiWebView) view;
        }
        // Depth-first search returning the first match; the loop condition also stops at leaf
        // views, which have no children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SapiWebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Registers a passport account as a user would: the service asks a captcha, the user reads it. */
    static void register(String name, String password) throws Exception {
        final QuickUserRegDTO dto = new QuickUserRegDTO();
        dto.username = name;
        dto.password = password;
        // One-element arrays let the anonymous callbacks, which may only capture effectively final
        // locals, record state.
        final String[] state = {null};
        final QuickUserRegCallback callback = new QuickUserRegCallback() {
            public void onUsernameExist(QuickUserRegResult result) { state[0] = "exist"; }
            public void onCaptchaRequired(QuickUserRegResult result) { state[0] = "captcha"; }
            public void onSuccess(QuickUserRegResult result) { state[0] = "ok"; }
            public void onFailure(QuickUserRegResult result) { state[0] = result.getResultMsg(); }
            public void onStart() { }
            public void onFinish() { }
        };
        // The first attempt has no captcha. The wait accepts any outcome (exist, captcha, ok or an
        // error message), so the flow goes on whatever the service replied.
        passport.quickUserReg(callback, dto);
        until(() -> state[0] != null);
        // Fetching a captcha makes the passport hold its text; the retry sends the same form with
        // that text, as a user reading the image would.
        passport.getCaptcha(new SapiCallback<GetCaptchaResult>() {
            public void onSuccess(GetCaptchaResult result) {
                dto.captcha = passport.getCaptchaText();
                passport.quickUserReg(callback, dto);
            }
            public void onFailure(GetCaptchaResult result) { }
            public void onStart() { }
            public void onFinish() { }
        });
        // Only success ends this wait; an existing name leaves state at exist, and until then
        // fails with a timeout.
        until(() -> "ok".equals(state[0]));
    }

    /** The account store's init handshake, as the screens run it before they log in. */
    static void initialize() throws Exception {
        final boolean[] done = {false};
        // A failed init is ignored here and shows up only as a timeout in the wait below.
        AccountHistoryStore.initialize(RuntimeEnvironment.getApplication(), new BaseAccountInitializer(RuntimeEnvironment.getApplication()) {
            protected void onInitSuccess(Context context) { done[0] = true; }
            protected void onInitFailed(Context context, int code, String message) { }
        });
        until(() -> done[0]);
    }

    /** A passport account logged in to the SDK by its BDUSS, as the screens do after a passport login. */
    static void signIn(String name) throws Exception {
        register(name, "secret1");
        initialize();
        // Stays -1 until the callback arrives; only result code 0 ends the wait.
        final int[] code = {-1};
        AccountHistoryStore.loginWithBduss(RuntimeEnvironment.getApplication(), name,
                SapiAccountManager.getInstance().getSession("bduss"), (resultCode, desc, data) -> code[0] = resultCode);
        until(() -> code[0] == 0);
    }

    static List<CacheEntry> history() throws Exception {
        // Collects what the callback delivers; the first delivery is returned.
        final List<List<CacheEntry>> history = new ArrayList<>();
        AccountHistoryStore.getAccountHistory(RuntimeEnvironment.getApplication(), (code, desc, entries) -> history.add(entries));
        until(() -> !history.isEmpty());
        return history.get(0);
    }
}
