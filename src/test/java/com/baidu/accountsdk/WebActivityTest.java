/*
 * Checks the web screen that WebActivity.show opens. The started intent is rebuilt into a real
 * WebActivity, and its title and WebView are then read. Login broadcasts are sent to see which
 * result codes finish the screen. Sign-in and view lookup come from the inherited LoginScreens
 * helpers. Every check follows an idle of the main looper, so posted work and delivered broadcasts
 * have run.
 */
package com.baidu.accountsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class WebActivityTest extends LoginScreens {

    private WebActivity open(String title, String url) {
        // show only starts an activity on app; Robolectric records that intent instead of
        // launching it, so the next started intent is taken and built by hand, with setup()
        // running create through resume.
        WebActivity.show(app, title, url);
        Intent intent = shadowOf(app).getNextStartedActivity();
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // Runs main-looper tasks due within 100 ms of clock time, so work posted during setup,
        // such as the page load, has happened before the caller reads views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    private void broadcastLogin(int resultCode) {
        app.sendBroadcast(new Intent("com.baidu.platformsdk.intent.login").putExtra("result_code", resultCode));
        // Robolectric delivers broadcasts to registered receivers through the main looper; idling
        // here makes the receiver run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTitleAndPageWithAccessTokenAndClosesOnLoginResult() throws Exception {
        signIn("ivan");
        String token = BDAccountSDK.getInstance().getLoginAccessToken(app);

        // The URL carries the ACCESSTOKEN_PLACEHOLDER marker, and the page that loads must have it
        // replaced by the signed-in account's token.
        WebActivity activity = open("帮助", "http://help.example/faq?token=ACCESSTOKEN_PLACEHOLDER");
        assertEquals("帮助", ((TextView) view(activity, "bdp_tv_title")).getText().toString());
        // The WebView sits two levels down: it is the first child of the content frame's first
        // child.
        WebView page = (WebView) ((ViewGroup) ((ViewGroup) view(activity, "bdp_content_frame")).getChildAt(0)).getChildAt(0);
        assertEquals("http://help.example/faq?token=" + token, shadowOf(page).getLastLoadedUrl());
        // A broadcast with -1001 leaves the screen open, while 0 finishes it; the second screen
        // shows that -1003 finishes it too.
        broadcastLogin(-1001);
        assertFalse(activity.isFinishing());
        broadcastLogin(0);
        assertTrue(activity.isFinishing());

        WebActivity closedWithLogin = open("帮助", "http://help.example/faq");
        broadcastLogin(-1003);
        assertTrue(closedWithLogin.isFinishing());
    }

    @Test
    public void backWithoutPageHistoryAndCloseFinish() {
        WebActivity activity = open("帮助", "http://help.example/faq");
        // With no page history, back finishes the activity instead of navigating inside the
        // WebView.
        view(activity, "bdp_btn_back").performClick();
        assertTrue(activity.isFinishing());
        WebActivity other = open("帮助", "http://help.example/faq");
        view(other, "bdp_iv_close").performClick();
        assertTrue(other.isFinishing());
    }
}
