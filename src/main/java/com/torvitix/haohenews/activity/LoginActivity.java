/*
 * Reads the two fields, rejects empty input with a toast, then hands the pair to
 * BmobUser.loginByAccount. Its asynchronous result either closes the screen or shows the error
 * message.
 */
package com.torvitix.haohenews.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;

import com.torvitix.haohenews.R;
import com.torvitix.haohenews.base.BaseActivity;
import com.torvitix.haohenews.model._User;
import com.torvitix.haohenews.util.ToastUtil;

/**
 * Signs in with a _User's name and password; the settings header shows the user on return.
 */
public class LoginActivity extends BaseActivity {

    private EditText etUserName;
    private EditText etPassword;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etUserName = (EditText) findViewById(R.id.et_username);
        etPassword = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.bt_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        String userName = etUserName.getText().toString();
        String password = etPassword.getText().toString();
        // Only empty strings are rejected; a name made of spaces passes and is sent as typed, and
        // neither field is trimmed.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            ToastUtil.show(this, "用户名和密码不能为空");
            return;
        }
        // The listener runs later, once the server answers, so the user may have left this screen
        // by then.
        BmobUser.loginByAccount(userName, password, new LogInListener<_User>() {
            @Override
            public void done(_User user, BmobException e) {
                // A null exception is the only success signal checked; the returned user object is
                // not read here.
                if (e == null) {
                    ToastUtil.show(LoginActivity.this, "登录成功");
                    // Finishing returns to whichever screen started login.
                    finish();
                } else {
                    ToastUtil.show(LoginActivity.this, "登录失败: " + e.getMessage());
                }
            }
        });
    }
}
