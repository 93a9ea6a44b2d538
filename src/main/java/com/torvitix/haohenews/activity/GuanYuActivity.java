/*
 * Reads this app's own versionName and shows it after the app name.
 */
package com.torvitix.haohenews.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.torvitix.haohenews.R;
import com.torvitix.haohenews.base.BaseActivity;

/**
 * About: the app's name and version.
 */
public class GuanYuActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guan_yu);
        // Starts empty, so a failed lookup shows the app name followed by a space and nothing
        // else.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tv)).setText(getString(R.string.app_name) + " " + version);
    }
}
