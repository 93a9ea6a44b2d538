/*
 * Runs an interactive walkthrough as a single test: it opens LoginActivity from a host activity,
 * applies the steps from the steps property one by one and prints the screen after each. open goes
 * through the host's startActivityForResult and builds the started screen from the recorded
 * intent. show lets the looper and network settle, then prints the views, any open dialog and the
 * latest toast. closed passes a finished screen's result back to the host and prints it with the
 * last broadcast and the SDK access token.
 */
package com.baidu.accountsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.sapi2.SapiWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * The start (README): a host activity opens LoginActivity for a result, with the stand-in account
 * server and passport running; the passport holds the account demo / secret1. It prints what each
 * screen shows. The user's part comes as -Dsteps="step; step": "type FIELD TEXT", "tap VIEW",
 * "captcha" (types the captcha the image shows), "page ACCOUNT PASSWORD" (submits the shown passport
 * page), "back" and "open" (the host opens the screen again).
 * Run: mvn -q test -Dtest=StartLogin -Dsteps="..."
 */
public class StartLogin extends LoginScreens {

    @Test
    public void start() throws Exception {
        register("demo", "secret1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LoginActivity login = open(host);
        // A missing or empty property splits into one empty step, which the check below skips.
        for (String step : System.getProperty("steps", "").split(";")) {
            String[] words = step.trim().split(" ");
            // Once the screen has finished only open still acts; && binds tighter than ||, so
            // other steps are skipped without printing.
            if (words[0].isEmpty() || login.isFinishing() && !words[0].equals("open")) {
                continue;
            }
            System.out.println("> " + step.trim());
            if (words[0].equals("open")) {
                // Reports the old screen's result first, then opens a new one; continue skips
                // show, since open already prints.
                closed(host, login);
                login = open(host);
                continue;
            } else if (words[0].equals("type")) {
                // Only words[2] is typed, so text is cut at its first space; a bare "type
                // edt_pass" clears the field.
                type(login, words[1], words.length > 2 ? words[2] : "");
            } else if (words[0].equals("tap")) {
                view(login, words[1]).performClick();
            } else if (words[0].equals("captcha")) {
                type(login, "edt_verifycode", passport.getCaptchaText());
            } else if (words[0].equals("page")) {
                // Sends the passport's current captcha text with the account and password whether
                // or not the page asks for one.
                findWebView(login.getWindow().getDecorView()).submit(words[1], words[2], passport.getCaptchaText());
            } else if (words[0].equals("back")) {
                login.onBackPressed();
            }
            show(login);
        }
        // Final report, printed only if the screen has finished by now.
        closed(host, login);
    }

    /** The host opens LoginActivity for a result. */
    private LoginActivity open(Activity host) throws Exception {
        host.startActivityForResult(new Intent(host, LoginActivity.class), 1);
        // Robolectric records the start instead of launching it; building from that intent makes
        // getIntent match what the host sent.
        Intent opened = shadowOf(host).getNextStartedActivityForResult().intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, opened).setup().get();
        System.out.println("---- screen (opening):");
        print(login.getWindow().getDecorView(), "  ");
        show(login);
        return login;
    }

    /** What the host got when the screen closed. */
    private void closed(Activity host, LoginActivity login) {
        // A screen still open prints nothing.
        if (login.isFinishing()) {
            Intent result = shadowOf(login).getResultIntent();
            // Delivers the result with the screen's own intent as the request, as the system
            // would.
            shadowOf(host).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), result);
            List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
            // The last broadcast is the newest one; a missing result_code prints as 1.
            System.out.println("LoginActivity closed: result " + shadowOf(login).getResultCode() + " to the host, result_code "
                    + result.getIntExtra("result_code", 1) + " \"" + result.getStringExtra("result_desc") + "\", broadcast "
                    + broadcasts.get(broadcasts.size() - 1).getAction() + ", access token "
                    + BDAccountSDK.getInstance().getLoginAccessToken(app));
        }
    }

    /** Lets the screen settle for a while (network and clock) and prints it. */
    private static void show(Activity activity) throws Exception {
        // 150 turns of 10 ms give 1.5 s of looper time, plus 5 ms of real sleep per turn for
        // background work.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        System.out.println("---- " + (activity.isFinishing() ? "(closing) " : "") + "screen:");
        print(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog still showing is printed, since getLatestDialog can return one already
        // dismissed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            print(dialog.getWindow().getDecorView(), "    ");
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            // Reset so the same toast is not printed again after the next step.
            ShadowToast.reset();
        }
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Names only ids in the app's own resource package, whose top byte is 0x7f; views with no
        // id or a framework id print unnamed.
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) + " " : "";
        if (view instanceof SapiWebView) {
            String page = shadowOf((SapiWebView) view).getLastLoadDataWithBaseURL().data;
            // Turns the page HTML into text: an input with placeholder='name' becomes [name],
            // images become [captcha image], other tags become spaces, and runs of spaces shrink
            // to one.
            System.out.println(indent + "web page: " + page.replaceAll("<input[^>]*placeholder='([^']*)'[^>]*>", "[$1]")
                    .replaceAll("<img[^>]*>", "[captcha image]").replaceAll("<[^>]*>", " ").replaceAll(" +", " "));
        } else if (view instanceof EditText && ((EditText) view).getHint() != null) {
            // A field prints as [text] (hint); an EditText without a hint matches no branch and
            // prints nothing for itself.
            System.out.println(indent + id + "[" + ((EditText) view).getText() + "] (" + ((EditText) view).getHint() + ")");
        } else if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).length() > 0) {
            // Non-empty labels and buttons print quoted, with (off) when disabled.
            System.out.println(indent + id + "\"" + ((TextView) view).getText() + "\"" + (view.isEnabled() ? "" : " (off)"));
        } else if (view instanceof ImageView && !id.isEmpty()) {
            // An image prints only when it has an app id name.
            System.out.println(indent + id + "(image)");
        }
        // Children print at the same indent, so the output is a flat list in tree order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
