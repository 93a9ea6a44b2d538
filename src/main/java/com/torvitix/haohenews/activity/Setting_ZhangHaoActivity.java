/*
 * Shows the account screen from the backend user cached at sign-in, read once in onCreate. A
 * signed-out state shows a fixed label and hides the button. A signed-in state fills the name and
 * avatar and wires the button to sign out and close.
 */
package com.torvitix.haohenews.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import com.bumptech.glide.Glide;
import com.torvitix.haohenews.R;
import com.torvitix.haohenews.base.BaseActivity;
import com.torvitix.haohenews.model._User;

/**
 * Account settings: the signed-in user's name and avatar, and sign-out.
 */
public class Setting_ZhangHaoActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_zhang_hao);
        TextView tv = (TextView) findViewById(R.id.tv);
        ImageView iv = (ImageView) findViewById(R.id.iv);
        View bt = findViewById(R.id.bt_logout);
        // Read only when the screen is created, so a sign-in or sign-out made while it is open
        // shows only after the activity is recreated.
        _User user = BmobUser.getCurrentUser(_User.class);
        if (user == null) {
            tv.setText("未登录");
            bt.setVisibility(View.GONE);
            // Returning here leaves the hidden button without a click listener and the avatar with
            // whatever the layout sets.
            return;
        }
        tv.setText(user.username);
        // With no icon file nothing is loaded; the touxiang image is used only when a load of an
        // existing file fails.
        if (user.icon != null) {
            Glide.with(this).load(user.icon.getFileUrl()).error(R.mipmap.touxiang).into(iv);
        }
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the backend session first, so the screen that resumes after finish sees no
                // current user.
                BmobUser.logOut();
                finish();
            }
        });
    }
}
