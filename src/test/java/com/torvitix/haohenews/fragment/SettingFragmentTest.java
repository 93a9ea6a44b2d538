/*
 * Checks the settings tab: its header asks the user to sign in until the stub has a current user,
 * and each row opens its page. Signing in or out changes the header once the main activity comes
 * back to the front. Sign-in checks the _User table and answers through a main-thread callback.
 */
package com.torvitix.haohenews.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import com.torvitix.haohenews.Fixture;
import com.torvitix.haohenews.R;
import com.torvitix.haohenews.activity.GuanYuActivity;
import com.torvitix.haohenews.activity.LoginActivity;
import com.torvitix.haohenews.activity.Setting_GongNengActivity;
import com.torvitix.haohenews.activity.Setting_ZhangHaoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingFragmentTest extends Fixture {

    private String click(int id) {
        tab(3).getView().findViewById(id).performClick();
        idle(0); // ButterKnife takes the next click only after this
        // Returns the class of the activity the click started, taking that intent out of the
        // queue.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    private Activity open(Class<? extends Activity> page) {
        // An empty intent is enough to build these pages without the main activity.
        return Robolectric.buildActivity(page, new Intent()).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private LoginActivity signIn(String name, String password) {
        LoginActivity login = (LoginActivity) open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_username)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        // The login result comes back as a posted callback, so the main looper must run before the
        // page's state is read.
        idle(0);
        return login;
    }

    private void backToSettings() {
        // Sends the main activity to the back and brings it forward again, as when a page opened
        // over it closes; the header is read only after this.
        app.pause().stop().restart().start().resume();
    }

    @Test
    public void theHeaderAsksToSignInUntilAUserHasAndTheRowsOpenTheirPages() throws Exception {
        table("_User", "[{\"username\":\"ann\",\"password\":\"pw\"},{\"username\":\"bob\",\"password\":\"pw2\"}]");
        start();
        View settings = tab(3).getView();
        TextView name = (TextView) settings.findViewById(R.id.tbUserName);
        assertEquals("点击登录", name.getText().toString());
        assertEquals(R.mipmap.touxiang, shadowOf(((ImageView) settings.findViewById(R.id.iv)).getDrawable()).getCreatedFromResId());
        assertEquals(LoginActivity.class.getName(), click(R.id.tbUserName));

        // bob is the second row, so sign-in must look past the first row; a successful sign-in
        // finishes the login page.
        assertTrue(signIn("bob", "pw2").isFinishing());
        backToSettings();
        assertEquals("bob", name.getText().toString());
        assertEquals(Setting_ZhangHaoActivity.class.getName(), click(R.id.iv));
        assertEquals(Setting_ZhangHaoActivity.class.getName(), click(R.id.tbZhangHaoSheZhi));
        assertEquals(Setting_GongNengActivity.class.getName(), click(R.id.tbGongNengSheZhi));
        assertEquals(GuanYuActivity.class.getName(), click(R.id.tbGuanYu));
        assertEquals("好呵新闻 1.0", text(open(GuanYuActivity.class), R.id.tv));

        Activity account = open(Setting_ZhangHaoActivity.class);
        assertEquals("bob", text(account, R.id.tv));
        account.findViewById(R.id.bt_logout).performClick();
        // Logging out finishes the account page, and the header goes back to the sign-in prompt.
        assertTrue(account.isFinishing());
        backToSettings();
        assertEquals("点击登录", name.getText().toString());
    }

    @Test
    public void signInRefusesAnEmptyFieldAndAWrongPasswordAndTheAccountPageSaysNoOneIsSignedIn() throws Exception {
        table("_User", "[{\"username\":\"ann\",\"password\":\"pw\"}]");
        // There is no start() here, so sign-in and the account page run without the main activity.
        assertFalse(signIn("ann", "").isFinishing());
        assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(signIn("ann", "wrong").isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录失败"));
        // Neither failed attempt leaves a signed-in user behind.
        assertNull(BmobUser.getCurrentUser());

        Activity account = open(Setting_ZhangHaoActivity.class);
        assertEquals("未登录", text(account, R.id.tv));
        assertEquals(View.GONE, account.findViewById(R.id.bt_logout).getVisibility());
    }
}
